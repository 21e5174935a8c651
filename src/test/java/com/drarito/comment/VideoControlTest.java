/*
 * Plays a video post under Robolectric, where Host stands in for Android's media player. Every
 * video is 20 s long and is prepared in 300 ms. While a player is started, each 100 ms step of app
 * time also lets 100 ms of real time pass. setUp sets the wifi_settting flag to false and opens
 * the video channel from the stub server. The tests then open a post's page, start the video from
 * its cover, and drive the controls, rotation and the back key. video() and time() read views from
 * the top activity on each call.
 */
package com.drarito.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.host.Host;
import com.drarito.picture.VideoChannelActivity;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.video.VideoView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import master.flame.danmaku.ui.widget.DanmakuView;

/** Control the video on a post's page: pause and resume, seek, time, full screen and back, the cover at the end. */
@RunWith(RobolectricTestRunner.class)
public class VideoControlTest {
	private Host host;
	/**
	 * The activity from setUp, which the second test uses as the context for starting the page.
	 */
	private VideoChannelActivity channel;

	@Before
	public void setUp() {
		host = new Host();
		// This is set before any activity starts, so the screens opened afterwards already see it.
		SettingUtil.setTagBolean("wifi_settting", false);
		// The url uses Host.PORT, so the channel's request goes to the stub server that this Host
		// started.
		channel = host.start(VideoChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoChannelActivity.class)
				.putExtra("url", "http://127.0.0.1:" + Host.PORT + "/ChannelPage/1_3_1_10"));
	}

	@After
	public void tearDown() {
		host.close();
	}

	private VideoView video() {
		return (VideoView) host.top().findViewById(R.id.videoViewTv_comment);
	}

	private void controls() {
		// The test taps the video only when the bottom menu is not VISIBLE, so a call made while
		// the controls already show does nothing.
		if (video().findViewById(R.id.videoBottomMenuLL_videoview).getVisibility() != View.VISIBLE) {
			host.tap("sv_danmaku_videoview"); // a tap on the video shows them
		}
	}

	private String time() {
		return ((TextView) video().findViewById(R.id.timeTv_videoview)).getText().toString();
	}

	/** Drags the seek bar's thumb to a fraction of its width. */
	private void seek(float at) {
		controls();
		View bar = host.view("seekbar_videoview");
		// The track lies between the paddings. For example, with a width of 500 and paddings of 20
		// each, at = 0.5 gives x = 20 + 0.5 × 460 = 250.
		float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		// The down and up events come 50 ms apart at the same x, with no move between them, so the
		// thumb goes straight to that point.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		// One second of app time lets the seek take effect and the time label update.
		host.idle(1000);
	}

	private boolean landscape() {
		return host.top().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Test
	public void pauseSeekFullScreenAndTheCoverAtTheEnd() {
		// n = 1 picks the second shown view with this id.
		host.tap("tv_videoadapterlayout_comment", 1); // 猫咪弹钢琴's page
		CommentActivity a = host.waitFor(CommentActivity.class, 2000);
		host.tap("img_comment");
		// Three seconds cover the 300 ms prepare and about 2.7 s of playing, which is why the
		// label below may read 1 to 5 s of the 20 s.
		host.idle(3000);
		assertTrue(video().player.mediaPlayer.isPlaying());
		assertEquals(View.GONE, a.getImg_comment().getVisibility());
		controls();
		assertTrue(time(), time().matches("00:0[1-5]/00:20"));

		host.tap("playIv_videoview"); // pause: video, time and danmaku stand still
		DanmakuView danmaku = (DanmakuView) host.view("sv_danmaku_videoview");
		// Both clocks are read right after the pause, so the 1.5 s idle can show that neither has
		// moved.
		String paused = time();
		long clock = danmaku.getCurrentTime();
		host.idle(1500);
		assertFalse(video().player.mediaPlayer.isPlaying());
		assertEquals(paused, time());
		assertEquals(clock, danmaku.getCurrentTime());
		controls();
		host.tap("playIv_videoview"); // and on again
		assertTrue(video().player.mediaPlayer.isPlaying());
		assertTrue(danmaku.getCurrentTime() > clock);

		// Half of 20 s is 10 s; the label may read 11 because seek idles one second after the
		// drag.
		seek(0.5f);
		assertTrue(time(), time().matches("00:1[01]/00:20"));

		// rotate switches the qualifiers to landscape and sends the top activity a configuration
		// change.
		host.rotate(true); // turning the phone gives full screen
		assertEquals(View.GONE, a.findViewById(R.id.recyclerview_comment).getVisibility());
		host.back(); // back leaves full screen, not the page
		assertFalse(landscape());
		// The same page is still on top, so back only left full screen.
		assertSame(a, host.top());
		assertEquals(View.VISIBLE, a.findViewById(R.id.recyclerview_comment).getVisibility());
		controls();
		host.tap("fullScreenIv_videoview"); // so does the button
		assertTrue(landscape());
		assertEquals(View.GONE, a.findViewById(R.id.comment_bottomLL).getVisibility());
		host.back();
		assertFalse(landscape());
		// Playback must carry on through entering and leaving full screen.
		assertTrue(video().player.mediaPlayer.isPlaying());

		// 0.99 of 20 s is 19.8 s, so the video reaches its end well within the 2 s idle that
		// follows.
		seek(0.99f); // to the end: the cover comes back
		host.idle(2000);
		assertEquals(View.VISIBLE, a.getImg_comment().getVisibility());
		assertEquals(View.GONE, video().getVisibility());
	}

	@Test
	public void aVideoTheServerLacksStopsWithAToast() {
		// This post's vid is one the server has no video for, so the test expects playback to
		// fail.
		RecinmmendEitiy lost = new Gson().fromJson("{\"blogid\":99,\"type\":\"video\",\"vid\":\"999\",\"subject\":\"不存在\","
				+ "\"img\":\"\",\"like\":\"0\",\"unlike\":\"0\",\"replynum\":\"0\",\"tags\":[]}", RecinmmendEitiy.class);
		// launch starts the page from the channel; Host's pump picks up the started intent and
		// pushes the new activity.
		CommentActivity.launch(channel, lost, 0);
		CommentActivity a = host.waitFor(CommentActivity.class, 2000);
		host.tap("img_comment");
		host.idle(1500);
		assertEquals("数据解析异常", host.newToast());
		assertEquals(View.VISIBLE, a.getImg_comment().getVisibility());
		assertEquals(View.GONE, video().getVisibility());
		// After the failure, no media player was created for the page.
		assertNull(video().player.mediaPlayer);
	}
}
