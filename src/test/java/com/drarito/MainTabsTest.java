/*
 * Drives MainActivity's bottom bar, with a new Host started before each test and closed after it,
 * so no state carries from one test to the next. The first test taps the tabs in turn. After each
 * tap it checks which inner activity is focused, and that only the tapped tab has its icon
 * selected and its text blue while the others stay grey. The second test rotates the host and
 * checks that the bar goes GONE in landscape and VISIBLE again in portrait.
 */
package com.drarito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.drarito.host.Host;
import com.drarito.main.MiddleMainActivity;
import com.drarito.mine.MineActivity;
import com.drarito.recommend.RecommendModifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bottom bar of MainActivity: feed, home (shown first) and mine; hidden in landscape. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Colours of the chosen and unchosen tab text. They are compared with getCurrentTextColor, so
	 * they must equal the exact colours the app sets.
	 */
	private static final int BLUE = Color.parseColor("#2c93e0"), GREY = Color.parseColor("#7a7e83");
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Only tab n (1..3) has its icon selected and its text blue. */
	private void assertChosen(int n) {
		for (int i = 1; i <= 3; i++) {
			// Ids are built from the index, so tab i maps to tabItemIvi and tabIemi, with tabIem
			// spelled as it stands.
			assertEquals(i == n, host.view("tabItemIv" + i).isSelected());
			assertEquals(i == n ? BLUE : GREY, ((TextView) host.view("tabIem" + i)).getCurrentTextColor());
		}
	}

	@Test
	public void barSwitchesTabsAndMarksTheChosenOne() {
		// Before any tap, the home tab (index 2) is the one focused and selected.
		assertTrue(host.focused() instanceof MiddleMainActivity);
		assertTrue(host.view("tabItemIv2").isSelected());
		assertFalse(host.view("tabItemIv1").isSelected());
		host.tap("tabItemLL1");
		assertTrue(host.focused() instanceof RecommendModifyActivity);
		assertChosen(1);
		host.tap("tabItemLL3");
		assertTrue(host.focused() instanceof MineActivity);
		assertChosen(3);
		host.tap("tabItemLL2");
		assertTrue(host.focused() instanceof MiddleMainActivity);
		assertChosen(2);
	}

	@Test
	public void landscapeHidesTheBarAndPortraitBringsItBack() {
		// The bar is looked up once, and the same view object is checked after each rotation.
		View bar = host.top().findViewById(R.id.bottomLL);
		host.rotate(true);
		assertEquals(View.GONE, bar.getVisibility());
		host.rotate(false);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}
}
