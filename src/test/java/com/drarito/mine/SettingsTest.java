/*
 * Covers SettingActivity, opened from the Mine tab with no user saved in setUp. The cache test
 * puts a file under CacheUtil.cacheUrl, declines the clear dialog and then confirms it. It also
 * toggles both switches and reopens the screen to see that they were stored through SettingUtil
 * under the keys the player reads. The other test follows the agreement and about rows to
 * WebViewActivity and checks the address in its url extra, then shows that feedback first leads to
 * LoginActivity and opens IdeaActivity once the user has logged in.
 */
package com.drarito.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.drarito.SettingUtil;
import com.drarito.host.Host;
import com.drarito.user.LoginActivity;
import com.drarito.util.CacheUtil;
import com.drarito.web.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The settings: clear the cache, the danmaku and Wi-Fi switches, the agreement, about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		host.start(MineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineActivity.class));
		host.tap("settingLL_mine");
		assertTrue(host.top() instanceof SettingActivity);
	}

	@After
	public void tearDown() {
		host.close();
	}

	private boolean checked(String id) {
		return ((CheckBox) host.view(id)).isChecked();
	}

	@Test
	public void clearsTheCacheWhenConfirmedAndKeepsTheSwitches() throws Exception {
		// A file one folder deep shows that clearing removes the files in subfolders but keeps the
		// folders themselves, as checked after the clear.
		File cached = new File(CacheUtil.cacheUrl, "img/cached.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		host.tap("clearLL_setting");
		host.tap("button2"); // 稍后
		assertTrue(cached.exists());
		host.tap("clearLL_setting");
		host.tap("button1"); // 清除
		assertEquals("清理完成！", host.newToast());
		assertFalse(cached.exists());
		assertTrue(cached.getParentFile().isDirectory());

		assertTrue(checked("danmuCb_setting") && checked("wifiCb_setting")); // both on at first
		host.tap("danmuCb_setting");
		host.tap("wifiCb_setting");
		host.tap("backIv_setting");
		assertTrue(host.top() instanceof MineActivity);
		host.tap("settingLL_mine");
		assertFalse(checked("danmuCb_setting") || checked("wifiCb_setting"));
		// what the video player reads
		assertFalse(SettingUtil.getTagBolean("danmu_settting", true) || SettingUtil.getTagBolean("wifi_settting", true));
		host.tap("wifiCb_setting");
		// With false as the default, true proves that the tap stored the value at once, without
		// leaving the screen.
		assertTrue(SettingUtil.getTagBolean("wifi_settting", false));
	}

	@Test
	public void opensTheAgreementAboutAndFeedbackAfterLogin() {
		host.tap("userProtocolLL_setting");
		assertTrue(host.top() instanceof WebViewActivity);
		assertEquals("http://api.media-site.example/StaticPage/talk", host.top().getIntent().getStringExtra("url"));
		host.back();
		host.tap("aboutLL_setting");
		assertEquals("http://api.media-site.example/StaticPage/about", host.top().getIntent().getStringExtra("url"));
		host.back();
		host.tap("yijianLL_setting");
		assertTrue(host.top() instanceof LoginActivity);
		host.type("UserNameET", "13800000000");
		host.type("passWordET", "abc123");
		host.tap("loginBt");
		// The login shows a profile screen over the settings; going back from it returns to
		// SettingActivity.
		host.back(); // the profile the login shows
		assertTrue(host.top() instanceof SettingActivity);
		host.tap("yijianLL_setting");
		assertTrue(host.top() instanceof IdeaActivity);
	}
}
