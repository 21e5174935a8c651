/*
 * Exercises the profile screen reached from the Mine tab. Each field row opens
 * UpdateNickNameActivity through edit, and a confirmed value returns to the profile; sex is chosen
 * in a two-button dialog. After the edits, user 1 is read back from the test server with
 * Mine.call, so the changes are checked as stored and not only as shown. The second test checks
 * the refusals of a blank, unchanged or taken nickname. It then changes both seeded users on the
 * server directly, so that a later sex change, sent with the stale name still shown, is refused.
 */
package com.drarito.mine;

import static com.drarito.mine.Mine.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarito.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile from the server; the nickname, sex and city edited, saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		Mine.open(host);
		host.tap("UserNameTv_mine");
		assertTrue(host.top() instanceof UserPagerActivity);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Taps a profile row, checks that the shared edit screen opened, types into its one field and
	 * confirms; the caller checks the result, since a refused value leaves the edit screen on top.
	 */
	private void edit(String id, String text) {
		host.tap(id);
		assertTrue(host.top() instanceof UpdateNickNameActivity);
		host.type("titleEV", text);
		host.tap("confirmBt");
	}

	@Test
	public void editsTheNicknameSexAndCity() throws Exception {
		assertEquals("小明", text(host, "nickNameTV_userpager"));
		assertEquals("男", text(host, "sex_userpager"));
		assertEquals("北京", text(host, "location_userpager"));
		assertEquals("爱看视频", text(host, "tv_userpager_note"));
		// The spaces around the name are dropped: the label then shows 大明 without them.
		edit("nickNameLL_userpager", " 大明 ");
		assertTrue(host.top() instanceof UserPagerActivity);
		assertEquals("大明", text(host, "nickNameTV_userpager"));
		host.tap("sexll_userpager");
		host.tap("button2"); // 女
		assertEquals("女", text(host, "sex_userpager"));
		edit("locationll_userpager", "深圳");
		assertEquals("深圳", text(host, "location_userpager"));
		// Sex is stored as a number, and choosing 女 gives 2; the note was never edited and must
		// come through all three saves unchanged.
		JSONObject u = Mine.call("UserInfo/1", null).getJSONObject("data");
		assertEquals("大明", u.getString("nickname"));
		assertEquals(2, u.getInt("sex"));
		assertEquals("深圳", u.getString("residecity"));
		assertEquals("爱看视频", u.getString("note"));
		host.back();
		assertTrue(host.top() instanceof MineActivity);
		assertEquals("大明", text(host, "UserNameTv_mine"));
	}

	@Test
	public void refusesAnEmptyTheSameOrATakenName() throws Exception {
		edit("nickNameLL_userpager", "  ");
		assertEquals("请输入用户信息", host.newToast());
		assertTrue(host.top() instanceof UpdateNickNameActivity);
		host.tap("cancelBt");
		assertTrue(host.top() instanceof UserPagerActivity);
		edit("nickNameLL_userpager", "小明");
		assertEquals("请勿重复修改", host.newToast());
		edit("nickNameLL_userpager", "小红"); // the other seeded user's
		assertEquals("名称重复，换个独特的名称吧", host.newToast());
		edit("locationll_userpager", "北京");
		assertEquals("请勿重复修改", host.newToast());
		assertEquals("小明", text(host, "nickNameTV_userpager"));
		JSONObject u = Mine.call("UserInfo/1", null).getJSONObject("data");
		assertEquals("小明", u.getString("nickname"));
		assertEquals("北京", u.getString("residecity"));
		// meanwhile, on another phone, 小明 takes a new name and 小红 his old one
		Mine.call("ModifyInformation", "uid=1&nickname=大明&sex=1&residecity=北京&note=");
		Mine.call("ModifyInformation", "uid=2&nickname=小明&sex=2&residecity=上海&note=");
		host.tap("sexll_userpager");
		host.tap("button2"); // 女, sent with the name shown
		assertEquals("修改失败了昵称已存在", host.newToast());
		// The waiting dialog shown during the request must also be dismissed when the request
		// fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait is over
	}
}
