package com.drarito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The defaults the screens rely on: "" for an unset text, and each flag's unset value. */
@RunWith(RobolectricTestRunner.class)
public class SettingUtilTest {

	@Test
	public void unsetKeysGiveTheDefaultsTheScreensExpect() {
		// WelComeActivity compares the cached splash image with equals
		assertEquals("", SettingUtil.getTagString("welcome_img"));
		SettingUtil.setTagString("welcome_img", "http://127.0.0.1/img/welcome.png");
		assertEquals("http://127.0.0.1/img/welcome.png", SettingUtil.getTagString("welcome_img"));
		// the splash animation flag is off, danmaku and the Wi-Fi-only video setting on, until set
		assertFalse(SettingUtil.getTagBolean("animal"));
		assertTrue(SettingUtil.getTagBolean("danmu_settting", true));
		assertTrue(SettingUtil.getTagBolean("wifi_settting", true));
		SettingUtil.setTagBolean("danmu_settting", false);
		SettingUtil.setTagBolean("animal", true);
		assertFalse(SettingUtil.getTagBolean("danmu_settting", true));
		assertTrue(SettingUtil.getTagBolean("animal"));
	}
}
