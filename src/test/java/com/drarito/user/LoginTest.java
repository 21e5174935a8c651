/*
 * Starts MineActivity, taps its login button and checks that LoginActivity is on top, then logs in
 * by name and password, with QQ and with Weibo, and checks the profile screen and UserCenter
 * afterwards. Refusals are covered too: empty fields, a wrong password and QQ answers without a
 * login, delivered as activity results. The WeChat tests replace LoginActivity's static token URL
 * with a closed local port; tearDown puts back the value saved in WECHAT_TOKEN, so the change does
 * not carry into later tests in the same JVM.
 */
package com.drarito.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.drarito.SettingUtil;
import com.drarito.host.Host;
import com.drarito.mine.MineActivity;
import com.drarito.mine.UserPagerActivity;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logging in from the Mine tab's login button: by name and password, with QQ, Weibo and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Read once when the class loads, before any test changes the static field.
	 */
	private static final String WECHAT_TOKEN = LoginActivity.GetCodeRequest;
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		host.start(MineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineActivity.class));
		host.tap("loginBt_mine");
		assertTrue(host.top() instanceof LoginActivity);
	}

	@After
	public void tearDown() {
		host.close();
		LoginActivity.GetCodeRequest = WECHAT_TOKEN;
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	@Test
	public void logsInWithNameAndPassword() {
		host.type("UserNameET", "13800000000");
		host.type("passWordET", "abc123");
		host.tap("loginBt");
		// Waits up to 3000 for the server's answer and the profile screen.
		host.waitFor(UserPagerActivity.class, 3000);
		assertTrue(host.top() instanceof UserPagerActivity);
		assertEquals("小明", text("nickNameTV_userpager"));
		assertEquals(1, UserCenter.getIns().getUserId());
		host.back();
		assertTrue(host.top() instanceof MineActivity); // the login screen has closed
		assertEquals("小明", text("UserNameTv_mine"));
	}

	@Test
	public void refusesEmptyFieldsAndAWrongPassword() {
		host.tap("loginBt");
		assertEquals("请输入用户名", host.newToast());
		// A name padded with spaces passes the empty check, so the next refusal is about the
		// missing password.
		host.type("UserNameET", " 13800000000 ");
		host.tap("loginBt");
		assertEquals("请输入密码", host.newToast());
		// One character off the right password "abc123", so the server refuses it.
		host.type("passWordET", "abc124");
		host.tap("loginBt");
		assertEquals("存在一些问题，请重新登录用户名或密码错误", host.newToast());
		assertTrue(host.top() instanceof LoginActivity);
		assertFalse(UserCenter.getIns().isLogin());
	}

	@Test
	public void logsInWithQqAsANewUserOfTheServer() {
		host.tap("qqlogin");
		host.waitFor(UserPagerActivity.class, 3000);
		assertTrue(host.top() instanceof UserPagerActivity);
		// The QQ login makes a new account on the server, named with this prefix.
		assertTrue(text("nickNameTV_userpager").startsWith("QQ用户"));
		assertEquals("深圳", text("location_userpager"));
		assertTrue(UserCenter.getIns().isLogin());
	}

	@Test
	public void logsInWithWeibo() {
		host.tap("sinaLogin");
		host.waitFor(UserPagerActivity.class, 3000);
		assertTrue(host.top() instanceof UserPagerActivity);
		assertTrue(text("nickNameTV_userpager").startsWith("微博用户"));
		assertEquals("北京 朝阳区", text("location_userpager"));
		assertTrue(UserCenter.getIns().isLogin());
	}

	@Test
	public void qqAnswersWithoutALoginAreRefused() {
		Activity login = host.top();
		// An OK result with an empty JSON answer carries no login, so the app shows a failure
		// dialog instead of logging in.
		host.deliver(login, 11101, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, "{}"));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("登录失败", org.robolectric.Shadows.shadowOf(d).getTitle().toString());
		// A cancelled result shows its own toast and dismisses the failure dialog, leaving the
		// user on the login screen.
		host.deliver(login, 11101, Activity.RESULT_CANCELED, new Intent().putExtra(Tencent.KEY_RESPONSE, "{}"));
		assertEquals("onCancel: ", host.newToast());
		assertFalse(d.isShowing());
		assertTrue(host.top() instanceof LoginActivity);
		assertFalse(UserCenter.getIns().isLogin());
	}

	// WeChat's token exchange goes to WeChat's servers, which are not here: a closed loopback port
	// stands for them, so that no test reaches out of this machine.
	private void weChatServersAway() {
		LoginActivity.GetCodeRequest = "http://127.0.0.1:1/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	}

	@Test
	public void weChatLoginFailsAtTheTokenExchange() {
		weChatServersAway();
		host.tap("WxLogin");
		// Gives the refused connection 2000 to fail and its toast to appear.
		host.idle(2000);
		assertEquals("微信登陆失败", host.newToast());
		assertTrue(host.top() instanceof LoginActivity);
		assertFalse(UserCenter.getIns().isLogin());
	}

	@Test
	public void weChatLoginFallsBackToTheProfileOfTheLastWeChatLogin() {
		weChatServersAway();
		// Stores a profile under wx_login_date; with the token exchange failing, the app logs in
		// with this profile's openid, which belongs to account 3.
		SettingUtil.setTagString("wx_login_date",
				"{\"openid\":\"wx-openid-3\",\"nickname\":\"微信用户\",\"sex\":1,\"city\":\"广州\",\"headimgurl\":\"\"}");
		host.tap("WxLogin");
		host.waitFor(UserPagerActivity.class, 3000);
		assertTrue(host.top() instanceof UserPagerActivity);
		assertEquals(3, UserCenter.getIns().getUserId()); // the seeded account of that WeChat user
		assertEquals("微信用户", text("nickNameTV_userpager"));
	}
}
