/*
 * Walks the three-screen password reset under Robolectric, starting from the login screen's
 * forgotten-password tap; setUp checks that the first screen opened. verify takes a phone through
 * the first two screens, reading the texted code back from the stub server with server().sms.
 * newPassword then fills in and submits the third screen. The tests cover a full reset followed by
 * logins with the old and the new password, each screen's input checks with their toasts, and a
 * phone the server has no user for.
 */
package com.drarito.forgetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.drarito.host.Host;
import com.drarito.mine.UserPagerActivity;
import com.drarito.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Resetting the password from the login screen's "forgot password": phone, texted code, new password. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
	/**
	 * A phone the server knows; the first test changes this user's password.
	 */
	private static final String PHONE = "13900000000"; // the seeded user 小红
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		host.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		host.tap("forgetpassword");
		assertTrue(host.top() instanceof Modifypassword1Activity);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Steps 1 and 2 for the phone: asks for the code, then types the one texted. */
	private void verify(String phone) {
		host.type("ed_modify1", phone);
		host.tap("bt_modify1");
		assertTrue(host.top() instanceof Modifypassword2Activity);
		// The second screen must show the phone that was typed on the first.
		assertEquals(phone, ((TextView) host.view("tv_modify2_tel")).getText().toString());
		// The code is read back as the server sent it for this phone, so the test never needs to
		// know it in advance.
		host.type("ed_modify2_votify", host.server().sms(phone));
		host.tap("bt_modify2_next");
		assertTrue(host.top() instanceof Modifypassword3Activity);
	}

	private void newPassword(String first, String second) {
		host.type("ed_modify_password1", first);
		host.type("ed_modify_password2", second);
		host.tap("bt_modify3_finish");
	}

	@Test
	public void resetsThePasswordThenLogsInWithIt() {
		verify(PHONE);
		newPassword("newpw88", "newpw88");
		assertEquals("修改成功", host.newToast());
		// The reset screens finish after success, and Host's pump takes them off the stack, which
		// leaves the login screen on top.
		assertTrue(host.top() instanceof LoginActivity); // the three steps have closed
		host.type("UserNameET", PHONE);
		// The old password must now be refused.
		host.type("passWordET", "abc123");
		host.tap("loginBt");
		assertEquals("存在一些问题，请重新登录用户名或密码错误", host.newToast());
		host.type("passWordET", "newpw88");
		host.tap("loginBt");
		// Waits up to 3 s of app time for the user page to open after login.
		host.waitFor(UserPagerActivity.class, 3000);
		assertEquals("小红", ((TextView) host.view("nickNameTV_userpager")).getText().toString());
	}

	@Test
	public void eachStepChecksItsInput() {
		host.tap("bt_modify1");
		assertEquals("请输入手机号", host.newToast());
		// Ten digits, one fewer than PHONE has, so this reaches the format check rather than the
		// empty check.
		host.type("ed_modify1", "1390000000");
		host.tap("bt_modify1");
		assertEquals("请输入正确的手机号", host.newToast());
		host.type("ed_modify1", PHONE);
		host.tap("bt_modify1");
		assertTrue(host.top() instanceof Modifypassword2Activity);
		host.tap("bt_modify2_next");
		assertEquals("请输入验证码", host.newToast());
		String code = host.server().sms(PHONE);
		// This picks a six-digit code that is sure to differ from the real one, whatever that is.
		host.type("ed_modify2_votify", code.equals("000000") ? "000001" : "000000");
		host.tap("bt_modify2_next");
		assertEquals("验证码输入有误", host.newToast());
		host.type("ed_modify2_votify", code);
		host.tap("bt_modify2_next");
		assertTrue(host.top() instanceof Modifypassword3Activity);
		// Empty fields get the mismatch toast, not the length toast.
		newPassword("", "");
		assertEquals("输入密码不一致", host.newToast());
		// Five characters, one fewer than the six the message asks for.
		newPassword("abc12", "abc12");
		assertEquals("密码为6-20数字或字母", host.newToast());
		newPassword("abc1234", "abc1235");
		assertEquals("输入密码不一致", host.newToast());
		// The failed attempts all leave the third screen open.
		assertTrue(host.top() instanceof Modifypassword3Activity);
	}

	@Test
	public void anUnknownPhoneIsRefusedByTheServer() {
		// The first two steps succeed even for this phone, so the refusal comes only when the new
		// password is submitted.
		verify("13611112222");
		newPassword("newpw88", "newpw88");
		assertEquals("修改失败了用户不存在", host.newToast());
		assertTrue(host.top() instanceof Modifypassword3Activity);
	}
}
