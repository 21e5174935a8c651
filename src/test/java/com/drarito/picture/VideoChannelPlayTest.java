/*
 * Tests the single VideoView that VideoChannelActivity lays over a row to play that row's video.
 * setUp starts the channel with its address, playing waits until the view's MediaPlayer runs, and
 * asking tells whether a dialog is showing. The tests cover the off-Wi-Fi question and the
 * wifi_settting value it stores, the address each post plays, and how the view follows its row and
 * is released when the row scrolls off.
 */
package com.drarito.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.host.Host;
import com.drarito.video.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** A video plays in place in the video channel (asked first off Wi-Fi), follows its row and stops off screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoChannelPlayTest {
	private static final String SERVER = "http://127.0.0.1:" + Host.PORT;
	private Host host;
	/**
	 * Kept as the concrete type so the test can read the activity's videoViewTv_videochannel and
	 * abLayout_videochannel fields.
	 */
	private VideoChannelActivity a;

	@Before
	public void setUp() {
		host = new Host();
		// as MiddleMainActivity opens it, with the server's video channel address
		a = host.start(VideoChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoChannelActivity.class)
				.putExtra("url", SERVER + "/ChannelPage/1_3_1_10"));
	}

	@After
	public void tearDown() {
		host.close();
	}

	private VideoView playing() {
		VideoView v = a.videoViewTv_videochannel;
		// Polls every 200 ms for up to 6 s until a MediaPlayer exists and plays; the assertion
		// reports a timeout.
		for (int t = 0; t < 6000 && (v.player.mediaPlayer == null || !v.player.mediaPlayer.isPlaying()); t += 200) {
			host.idle(200);
		}
		assertTrue(v.player.mediaPlayer.isPlaying());
		return v;
	}

	private boolean asking() {
		// There may be no dialog yet, so the null check comes first.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void playsInPlaceAfterAskingOffWifi() {
		host.tap("img_videoadapterlayout", 0); // 科技发布会回顾, a letv source
		assertTrue(host.texts(host.root()).contains("message: 您当前网络环境不是wifi，是否继续播放"));
		// Continuing both plays the video and stores false under wifi_settting, so later taps skip
		// the question.
		host.tap("button1"); // 继续
		VideoView v = playing();
		assertEquals(View.VISIBLE, v.getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.progressBar_videoview).getVisibility());
		// the letv address is Base64-decoded before it plays
		assertEquals(DataSource.toDataSource(SERVER + "/media/102.mp4"), shadowOf(v.player.mediaPlayer).getDataSource());
		assertFalse(SettingUtil.getTagBolean("wifi_settting", true));

		host.tap("img_videoadapterlayout", 1); // 猫咪弹钢琴: no question any more
		assertFalse(asking());
		v = playing();
		// The playing view's cid is 101 for the second post, the same number as in its media
		// address.
		assertEquals(101, v.cid);
		assertEquals(DataSource.toDataSource(SERVER + "/media/101.mp4"), shadowOf(v.player.mediaPlayer).getDataSource());

		((ListView) host.view("listview_video")).setSelection(2); // 晨跑记录: a letv source without the "super" quality
		host.idle(500);
		host.tap("img_videoadapterlayout", 0);
		// The third post still plays, from its own address.
		assertEquals(DataSource.toDataSource(SERVER + "/media/103.mp4"), shadowOf(playing().player.mediaPlayer).getDataSource());
	}

	@Test
	public void asksOnlyOffWifiWhileTheSettingIsOn() {
		host.tap("img_videoadapterlayout", 1);
		host.tap("button2"); // 取消: nothing plays, the setting stays on
		host.idle(2000);
		// Even after 2 s the view is hidden and no MediaPlayer has been made.
		assertEquals(View.GONE, a.videoViewTv_videochannel.getVisibility());
		assertNull(a.videoViewTv_videochannel.player.mediaPlayer);
		assertTrue(SettingUtil.getTagBolean("wifi_settting", true));

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active Wi-Fi network removes the question, although the setting is still on.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		host.tap("img_videoadapterlayout", 1);
		assertFalse(asking());
		assertEquals(101, playing().cid);
	}

	@Test
	public void followsItsRowAndStopsOffScreen() {
		// Stored as false so that the tap plays without a dialog.
		SettingUtil.setTagBolean("wifi_settting", false);
		host.tap("img_videoadapterlayout", 0);
		VideoView v = playing();
		View row = host.view("img_videoadapterlayout", 0);
		float y = v.getY();
		// The view's y must equal the row's top, measured from abLayout_videochannel, within 1 px.
		assertEquals(top(row), y, 1);

		ListView list = (ListView) host.view("listview_video");
		// Scrolling by 80 px moves the player by the same 80 px, so it stays on its row.
		list.scrollListBy(80);
		host.idle(300);
		assertEquals(y - 80, v.getY(), 1);
		assertEquals(top(row), v.getY(), 1);

		host.scroll("listview_video"); // the row leaves the screen
		host.idle(500);
		// Once the row is off screen, the view is hidden and its MediaPlayer released.
		assertEquals(View.GONE, v.getVisibility());
		assertNull(v.player.mediaPlayer);
		list.setSelection(0); // back again: the row shows its picture, and a tap plays anew
		host.idle(500);
		// Coming back does not resume playback: the view stays hidden until the next tap, which
		// plays post 102 again.
		assertEquals(View.GONE, v.getVisibility());
		host.tap("img_videoadapterlayout", 0);
		assertEquals(102, playing().cid);
	}

	private int top(View row) {
		// Returns the row's screen y minus that of abLayout_videochannel, the measure the view's y
		// is checked against; the tag check shows that the row view was bound.
		int[] r = new int[2], ab = new int[2];
		row.getLocationOnScreen(r);
		a.abLayout_videochannel.getLocationOnScreen(ab);
		assertNotNull(row.getTag());
		return r[1] - ab[1];
	}
}
