/*
 * Signs in user 1, sets the wifi_settting flag to false, opens the video channel on the server's
 * channel page, starts the second video (vid 101) and taps the danmaku view to bring up the
 * controls. Each test then goes through SendDanMuActivity and checks the result in two places: the
 * DanmakuView's due items, found by flown(), and the server's bullet-screen record for video 101,
 * fetched over HTTP by bulletScreen().
 */
package com.drarito.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import com.drarito.SettingUtil;
import com.drarito.host.Host;
import com.drarito.picture.VideoChannelActivity;
import com.drarito.user.User;
import com.drarito.user.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

/** A danmaku sent from the playing video goes to the server and flies at once, in red. */
@RunWith(RobolectricTestRunner.class)
public class SendDanMuTest {
	/**
	 * Loopback address of the test server on Host.PORT, shared by the activity's start URL and the
	 * bullet-screen fetch.
	 */
	private static final String SERVER = "http://127.0.0.1:" + Host.PORT;
	private Host host;
	/**
	 * The started activity, kept so the tests can reach its video view, danmaku view and media
	 * player fields.
	 */
	private VideoChannelActivity a;

	@Before
	public void setUp() {
		host = new Host();
		User u = new User();
		u.setUserId(1);
		u.setNickName("小明");
		UserCenter.getIns().saveUser(u);
		SettingUtil.setTagBolean("wifi_settting", false);
		a = host.start(VideoChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoChannelActivity.class)
				.putExtra("url", SERVER + "/ChannelPage/1_3_1_10"));
		host.tap("img_videoadapterlayout", 1); // 猫咪弹钢琴, vid 101
		// Gives the video 2500 to start before its controls are tapped.
		host.idle(2500);
		host.tap("sv_danmaku_videoview"); // the controls and the send button show
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Searches the due danmakus for an exact text match and returns the first one, or null when
	 * none matches; the second test relies on that null.
	 */
	private BaseDanmaku flown(String text) {
		DanmakuView d = a.videoViewTv_videochannel.getmDanmakuView();
		for (BaseDanmaku item : d.getDueDanmakus()) {
			if (text.equals(item.text)) {
				return item;
			}
		}
		return null;
	}

	private String bulletScreen() throws Exception {
		try (InputStream in = new URL(SERVER + "/BulletScreen/101").openStream()) {
			// Splitting on "\\A" (start of input) makes the whole body a single token; on an empty
			// body next() throws NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void sentDanmakuFliesAtOnceAndIsKept() throws Exception {
		host.tap("sendDanMuIv_videoview");
		SendDanMuActivity s = host.waitFor(SendDanMuActivity.class, 1000);
		// The video's id reaches the send box as the "id" extra; 0 would mean the extra is
		// missing.
		assertEquals(101, s.getIntent().getIntExtra("id", 0));
		host.type("et", "猫弹得真好");
		host.tap("bt");
		// Sending closes the box and returns to the same activity instance, not a new one.
		assertSame(a, host.top());
		host.idle(300);
		BaseDanmaku d = flown("猫弹得真好");
		assertEquals(Color.RED, d.textColor);
		assertEquals(Color.WHITE, d.textShadowColor);
		assertTrue(a.videoViewTv_videochannel.player.mediaPlayer.isPlaying()); // the video played on under the box
		assertTrue(bulletScreen().contains("\"txt\":\"猫弹得真好\""));
	}

	@Test
	public void anEmptyTextOrTheBackdropSendsNothing() throws Exception {
		host.tap("sendDanMuIv_videoview");
		SendDanMuActivity s = host.waitFor(SendDanMuActivity.class, 1000);
		// Text made only of spaces counts as empty: a toast asks for content and the box stays
		// open.
		host.type("et", "   ");
		host.tap("bt");
		assertEquals("请输入弹幕内容", host.newToast());
		assertSame(s, host.top());
		host.type("et", "不发了");
		// Tapping the backdrop closes the box without sending, which is then checked on screen and
		// on the server.
		host.tap("llParent");
		assertSame(a, host.top());
		assertEquals(null, flown("不发了"));
		assertFalse(bulletScreen().contains("不发了"));
	}
}
