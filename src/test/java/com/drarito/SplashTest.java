/*
 * Exercises WelComeActivity, launched as the launcher does, against the stub server. It covers the
 * welcome image address stored under welcome_img, the animal flag that flips on each launch with a
 * cached image, and the hand-off to MainActivity. keptImage polls in 100 ms steps until the stored
 * value equals PIC, so a test waits for the server's answer without a fixed sleep. Two tests stop
 * the server before launch, to check that the splash still moves on with a stale cache or an empty
 * one.
 */
package com.drarito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarito.host.Host;
import com.drarito.main.MiddleMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** The splash: welcome image (cached, then refreshed from the server), its animation, then the tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * The address the stub server is expected to hand back; the stored setting is compared against
	 * it.
	 */
	private static final String PIC = "http://127.0.0.1:" + Host.PORT + "/img/welcome.png";
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private void launch() {
		host.start(WelComeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** The stored welcome image once the server's answer is in (or after 10 s of app time). */
	private String keptImage() {
		// At most 100 idles of 100 ms, which is 10 s of app time. If PIC never arrives, the loop
		// ends and the caller's assertEquals fails on whatever value was stored.
		for (int i = 0; i < 100 && !PIC.equals(SettingUtil.getTagString("welcome_img")); i++) {
			host.idle(100);
		}
		return SettingUtil.getTagString("welcome_img");
	}

	@Test
	public void firstLaunchKeepsServerImageThenOpensTabsOnce() {
		launch();
		assertEquals(PIC, keptImage());
		host.waitFor(MiddleMainActivity.class, 6000);
		assertTrue(host.focused() instanceof MiddleMainActivity);
		// A single stack entry means the splash did not stay beneath MainActivity and opened it
		// only once.
		assertEquals(1, host.stack.size());
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void cachedImageAnimatesAndAlternatesAnimationKind() {
		SettingUtil.setTagString("welcome_img", PIC);
		// The flag starts false and each launch inverts it: false to true on the first pass, true
		// to false on the second.
		for (boolean kind : new boolean[] { false, true }) {
			assertEquals(kind, SettingUtil.getTagBolean("animal"));
			launch();
			host.waitFor(MainActivity.class, 6000);
			assertTrue(host.top() instanceof MainActivity);
			assertEquals(!kind, SettingUtil.getTagBolean("animal"));
			// A new Host for the next launch, while the setting written by the previous launch is
			// expected to carry over.
			host.close();
			host = new Host();
		}
	}

	@Test
	public void newImageReplacesCachedOneForNextLaunch() {
		String old = "http://127.0.0.1:" + Host.PORT + "/img/welcome-old.png";
		SettingUtil.setTagString("welcome_img", old);
		launch();
		assertEquals(PIC, keptImage());
		host.waitFor(MainActivity.class, 6000);
		// Extra app time after MainActivity appears, so a late second hand-off would show up as a
		// second stack entry.
		host.idle(3000);
		assertEquals(1, host.stack.size());
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void cachedImageNotOnDiskStillLeadsOnOffline() {
		SettingUtil.setTagString("welcome_img", "http://127.0.0.1:" + Host.PORT + "/img/welcome-cleared.png");
		// With the server down the stored address cannot be fetched, yet MainActivity must still
		// appear within 6 s.
		host.server().stop();
		launch();
		assertTrue(host.waitFor(MainActivity.class, 6000) instanceof MainActivity);
	}

	@Test
	public void noCacheAndNoAnswerGoesStraightOn() {
		((StubServer) ReflectionHelpers.getStaticField(Host.class, "server")).stop();
		launch();
		assertTrue(host.waitFor(MainActivity.class, 3000) instanceof MainActivity);
		// With no cache and no answer nothing is stored, so the setting stays empty.
		assertFalse(SettingUtil.getTagString("welcome_img").length() > 0);
	}
}
