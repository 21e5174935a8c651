package com.drarito.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.drarito.host.Host;
import com.drarito.mine.MineActivity;
import com.drarito.mine.UserPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registering a phone number from the Mine tab's register button, with the code the server texts. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Not registered on the server; its last four digits become the nickname.
	 */
	private static final String PHONE = "13712345678";
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		host.start(MineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineActivity.class));
		host.tap("registerBt_mine");
		assertTrue(host.top() instanceof RegistActivity);
	}

	@After
	public void tearDown() {
		host.close();
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** The code texted to PHONE, once the app has asked for it (the number is checked first). */
	private String textedCode() {
		// Polls up to 30 idles; returns null if no code was ever sent.
		for (int i = 0; i < 30 && host.server().sms(PHONE) == null; i++) {
			host.idle();
		}
		return host.server().sms(PHONE);
	}

	@Test
	public void registersWithTheTextedCodeAndLogsIn() {
		host.type("UserNameET", PHONE);
		host.tap("codeTV");
		String code = textedCode();
		for (int i = 0; i < 30 && !text("codeTV").endsWith("秒后重试"); i++) {
			host.idle(); // the countdown runs on a timer of its own
		}
		assertTrue(text("codeTV").matches("\\d+秒后重试"));
		// The button stays disabled while the countdown runs.
		assertFalse(host.view("codeTV").isEnabled());
		host.type("codeET", code);
		host.type("passWordET", "abc123x");
		host.tap("registBt");
		assertEquals("注册成功", host.newToast());
		host.waitFor(UserPagerActivity.class, 3000);
		assertTrue(host.top() instanceof UserPagerActivity);
		// The nickname is made from the last four digits of the phone.
		assertEquals("用户5678", text("nickNameTV_userpager"));
		assertTrue(UserCenter.getIns().isLogin());
		host.back(); // the profile and then the register screen close
		assertTrue(host.top() instanceof MineActivity);
		assertEquals("用户5678", text("UserNameTv_mine"));
	}

	@Test
	public void getCodeChecksThePhone() {
		host.tap("codeTV");
		assertNull(host.newToast()); // an empty field: nothing happens
		host.type("UserNameET", "13800000000");
		host.tap("codeTV");
		assertEquals("此号码已注册", host.newToast());
		// Ten digits is refused as not a phone number.
		host.type("UserNameET", "1371234567");
		host.tap("codeTV");
		assertEquals("请输入正确的手机号", host.newToast());
		// Refused numbers get no code.
		assertNull(host.server().sms("13800000000"));
		assertNull(host.server().sms("1371234567"));
		assertTrue(host.view("codeTV").isEnabled());
		assertEquals("获取验证码", text("codeTV"));
	}

	@Test
	public void registerChecksPhonePasswordAndCode() {
		host.tap("registBt");
		assertEquals("请输入手机号", host.newToast());
		// Eleven digits but starting with 2 is still refused.
		host.type("UserNameET", "23712345678");
		host.tap("registBt");
		assertEquals("请输入正确的手机号", host.newToast());
		host.type("UserNameET", PHONE);
		// Five characters is below the six to twenty allowed.
		host.type("passWordET", "abc12");
		host.tap("registBt");
		assertEquals("密码为6-20数字或字母", host.newToast());
		host.type("passWordET", "abc123x");
		host.type("codeET", "123456");
		host.tap("registBt");
		assertEquals("验证码错误请稍后重试", host.newToast()); // no code was asked for yet
		host.tap("codeTV");
		String code = textedCode();
		// Picks a code that surely differs from the one texted.
		host.type("codeET", code.equals("000000") ? "000001" : "000000");
		host.tap("registBt");
		assertEquals("您输入的验证码有误", host.newToast());
		assertFalse(UserCenter.getIns().isLogin());
		host.type("UserNameET", "13712345679"); // another number, with the code sent to PHONE
		host.type("codeET", code);
		host.tap("registBt");
		assertEquals("您输入的手机号与获取验证码时不一致", host.newToast());
		assertFalse(UserCenter.getIns().isLogin());
		host.type("UserNameET", PHONE);
		host.type("codeET", code); // the right code still works after a wrong one
		host.tap("registBt");
		assertEquals("注册成功", host.newToast());
	}
}
