/*
 * Plays a video from a channel page under Robolectric with the wifi setting off, then lets the
 * player run on in 100 ms idles and reads which danmaku the view holds as due. play opens the
 * page, taps the row at index 1 and keeps that row's VideoView in v. It then returns the
 * VideoView's danmaku view. at and flown read v and that view, so play must run first. Each test
 * gets a fresh Host from setUp, which tearDown closes.
 */
package com.drarito.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import com.drarito.SettingUtil;
import com.drarito.host.Host;
import com.drarito.picture.VideoChannelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

/** The server's danmaku fly over the video at their seconds; the danmaku button hides and shows them. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuTest {
	/** The server's danmaku of 猫咪弹钢琴 (vid 101), at 1.2 s, 2.0 s and 3.5 s. */
	private static final List<String> SERVER = Arrays.asList("好可爱", "哈哈哈", "弹得不错");
	private Host host;
	private VideoView v;

	@Before
	public void setUp() {
		host = new Host();
		// Set in setUp, before any screen starts, so every test plays with this setting off.
		SettingUtil.setTagBolean("wifi_settting", false);
	}

	@After
	public void tearDown() {
		host.close();
	}

	private DanmakuView play() {
		VideoChannelActivity a = host.start(VideoChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				VideoChannelActivity.class).putExtra("url", "http://127.0.0.1:" + Host.PORT + "/ChannelPage/1_3_1_10"));
		host.tap("img_videoadapterlayout", 1);
		v = a.videoViewTv_videochannel;
		at(100);
		return v.getmDanmakuView();
	}

	/** Lets the video play on to ms. */
	private void at(int ms) {
		// Gives up after 80 idles of 100 ms, which is 8 s of simulated time, even if the position
		// never reaches ms. A null mediaPlayer counts as not there yet, so the loop also waits for
		// the player to exist.
		for (int t = 0; t < 8000 && (v.player.mediaPlayer == null || v.player.mediaPlayer.getCurrentPosition() < ms); t += 100) {
			host.idle(100);
		}
	}

	private List<String> flown(DanmakuView d) {
		List<String> texts = new ArrayList<String>();
		for (BaseDanmaku item : d.getDueDanmakus()) {
			// Keeps only white items whose text is one of the three in SERVER. They are kept in
			// the order getDueDanmakus returns them.
			if (SERVER.contains(item.text) && item.textColor == Color.WHITE) { // not R.raw.comments' samples
				texts.add(item.text.toString());
			}
		}
		return texts;
	}

	@Test
	public void theServersDanmakuAppearAtTheirSeconds() {
		DanmakuView d = play();
		assertTrue(d.isShown());
		at(1500);
		assertEquals(Arrays.asList(), flown(d)); // 1.2 s counts as second 2
		// By 2.8 s the items of second 2, at 1.2 s and 2.0 s, are due. The 3.5 s item counts as
		// second 4, so it only shows by 4.8 s.
		at(2800);
		assertEquals(Arrays.asList("好可爱", "哈哈哈"), flown(d));
		at(4800);
		assertEquals(SERVER, flown(d));
	}

	@Test
	public void theButtonHidesAndShowsThemStartingFromTheSetting() {
		// Set before play, so the screen opens with the danmaku view hidden, as the first assert
		// checks.
		SettingUtil.setTagBolean("danmu_settting", false);
		DanmakuView d = play();
		assertFalse(d.isShown());
		host.tap("sv_danmaku_videoview");
		host.tap("barrageIv_videoview");
		assertTrue(d.isShown());
		host.tap("barrageIv_videoview");
		assertFalse(d.isShown());
		at(4800);
		assertEquals(SERVER, flown(d)); // still added while hidden
	}
}
