/*
 * Checks the Mine tab for a logged-in user. setUp saves user 1 through UserCenter before starting
 * MineActivity, so the tab reads that user when it first builds its views. The first test checks
 * which views are visible, then opens the logout dialog twice, cancelling the first time and
 * confirming the second, and finally opens a danmaku screen while logged out. The second test taps
 * each entry and checks which screen is on top, going back between taps so that each tap lands on
 * MineActivity again.
 */
package com.drarito.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarito.host.Host;
import com.drarito.recommend.SendDanMuActivity;
import com.drarito.user.User;
import com.drarito.user.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Mine tab of a logged-in user: name, avatar, favourites, subscriptions, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		User u = new User(); // the seeded user 1, as LoginActivity saves it after the server's answer
		u.setUserId(1);
		u.setUserName("13800000000");
		u.setNickName("小明");
		UserCenter.getIns().saveUser(u);
		// The user is saved before the start, so the name and the visible views are right from the
		// first layout.
		host.start(MineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineActivity.class));
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Only VISIBLE counts as shown, so a view that is INVISIBLE or GONE both read as hidden.
	 */
	private boolean shown(String id) {
		return host.top().findViewById(host.top().getResources().getIdentifier(id, "id", "com.drarito"))
				.getVisibility() == View.VISIBLE;
	}

	@Test
	public void showsTheUserAndLogsOutOnlyWhenConfirmed() {
		assertEquals("小明", ((TextView) host.view("UserNameTv_mine")).getText().toString());
		for (String id : new String[] { "AvaterIV_mine", "collection_mine", "Subscribe_mine", "exitLL_mine" }) {
			assertTrue(id, shown(id));
		}
		assertFalse(shown("loginBt_mine") || shown("registerBt_mine") || shown("wellTv_mine"));
		host.tap("exitLL_mine");
		// Cancelling must leave the user logged in and the logout entry shown; only the confirm
		// button acts.
		host.tap("button2"); // 取消
		assertTrue(UserCenter.getIns().isLogin());
		assertTrue(shown("exitLL_mine"));
		host.tap("exitLL_mine");
		host.tap("button1"); // 确认
		assertTrue(shown("loginBt_mine") && shown("registerBt_mine") && shown("wellTv_mine"));
		assertFalse(shown("UserNameTv_mine") || shown("exitLL_mine") || shown("collection_mine"));
		// a screen that reads the stored user at once still works: a danmaku sent while logged out
		SendDanMuActivity.launch(host.top(), null, 5);
		// Runs pending work so the danmaku screen is on top and built before its fields are typed
		// into.
		host.idle();
		host.type("et", "好看");
		host.tap("bt");
		assertTrue(host.top() instanceof MineActivity);
		assertFalse(UserCenter.getIns().isLogin());
	}

	@Test
	public void opensTheProfileFavouritesAndSubscriptions() {
		host.tap("UserNameTv_mine");
		assertTrue(host.top() instanceof UserPagerActivity);
		host.back();
		host.tap("collection_mine");
		assertTrue(host.top() instanceof CollectionActivity);
		host.back();
		host.tap("Subscribe_mine");
		assertTrue(host.top() instanceof SubscribeActivity);
	}
}
