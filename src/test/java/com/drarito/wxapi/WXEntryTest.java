package com.drarito.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.drarito.host.Host;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The WeChat entry screen, as WeChat starts it with its answer to a login or a share. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryTest {
	private static final int LOGIN = 1, SHARE = 2; // WeChat's command types
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		// code is static and keeps its value across tests, so it is reset here;
		// otherAnswersShowTheirMessage expects it to stay "".
		WXEntryActivity.code = "";
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** WeChat's answer Intent (the SDK's extras) with its result code, and a login's auth code. */
	private String answer(int command, int errCode, String authCode) {
		// These extra keys are the ones the WeChat SDK reads from an answer Intent.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_command_type", command).putExtra("_wxapi_baseresp_errcode", errCode);
		if (authCode != null) {
			it.putExtra("_wxapi_sendauth_resp_token", authCode);
		}
		host.start(WXEntryActivity.class, it);
		// A null top means the entry screen has already finished itself.
		assertNull(host.top()); // it only relays the answer, then closes
		return host.newToast();
	}

	@Test
	public void loginAnswerKeepsTheCodeForLogin() {
		WXEntryActivity.isShare = WXEntryActivity.LOGINWITHWX; // as LoginActivity sets it before asking WeChat
		assertEquals("登录成功", answer(LOGIN, BaseResp.ErrCode.ERR_OK, "c0de42"));
		assertEquals("c0de42", WXEntryActivity.code);
	}

	@Test
	public void otherAnswersShowTheirMessage() {
		WXEntryActivity.isShare = WXEntryActivity.LOGINWITHWX;
		assertEquals("登录取消", answer(LOGIN, BaseResp.ErrCode.ERR_USER_CANCEL, null));
		assertEquals("登录被拒绝", answer(LOGIN, BaseResp.ErrCode.ERR_AUTH_DENIED, null));
		// -1 is none of the error codes checked here, so a login answer with it gives the "发送返回"
		// message.
		assertEquals("发送返回", answer(LOGIN, -1, null));
		assertEquals("", WXEntryActivity.code);
		WXEntryActivity.isShare = WXEntryActivity.SHARETOWX; // as ShareActivity sets it
		assertEquals("分享成功", answer(SHARE, BaseResp.ErrCode.ERR_OK, null));
		assertEquals("分享取消", answer(SHARE, BaseResp.ErrCode.ERR_USER_CANCEL, null));
		assertEquals("分享拒绝", answer(SHARE, BaseResp.ErrCode.ERR_AUTH_DENIED, null));
		// For a share, the same unlisted code shows no toast at all.
		assertNull(answer(SHARE, -1, null));
	}
}
