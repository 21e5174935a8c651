// Stand-in for the old WeChat SDK libammsdk (not served): a WeChat whose user finishes every login and share.
package com.tencent.mm.sdk.openapi;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * There is no WeChat app here. As WeChat does when the user comes back, the answer to sendReq
 * starts the app's &lt;package&gt;.wxapi.WXEntryActivity (from the main looper) with an Intent that
 * handleIntent turns into a BaseResp: a login gets a fresh auth code, a share succeeds.
 */
class WXApiImpl implements IWXAPI {
	/** The WeChat API level this stand-in offers (the level WeChat login needs). */
	private static final int SUPPORT_API = 0x22000001;
	private static final String COMMAND_TYPE = "_wxapi_command_type";
	private static final int COMMAND_SENDAUTH = 1;
	private static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	private static final String ERRCODE = "_wxapi_baseresp_errcode";
	private static final String TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String AUTH_CODE = "_wxapi_sendauth_resp_token";
	private static final String AUTH_STATE = "_wxapi_sendauth_resp_state";

	private final Context context;

	WXApiImpl(Context context, String appId) {
		this.context = context;
	}

	/**
	 * Always true here; the SDK registers the app id with WeChat.
	 */
	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	/**
	 * Always true here; the SDK reports whether WeChat is installed.
	 */
	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return SUPPORT_API;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		WXAPIFactory.lastSent = req;
		final Intent answer = new Intent();
		answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		if (!(context instanceof Activity)) {
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		answer.putExtra(ERRCODE, BaseResp.ErrCode.ERR_OK);
		answer.putExtra(TRANSACTION, req.transaction);
		if (req instanceof SendAuth.Req) {
			answer.putExtra(COMMAND_TYPE, COMMAND_SENDAUTH);
			answer.putExtra(AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
			answer.putExtra(AUTH_STATE, ((SendAuth.Req) req).state);
		} else if (req instanceof SendMessageToWX.Req) {
			answer.putExtra(COMMAND_TYPE, COMMAND_SENDMESSAGE_TO_WX);
		} else {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(answer);
			}
		});
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		BaseResp resp;
		switch (intent.getIntExtra(COMMAND_TYPE, 0)) {
		case COMMAND_SENDAUTH:
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra(AUTH_CODE);
			auth.state = intent.getStringExtra(AUTH_STATE);
			resp = auth;
			break;
		case COMMAND_SENDMESSAGE_TO_WX:
			resp = new SendMessageToWX.Resp();
			break;
		default:
			return false;
		}
		resp.errCode = intent.getIntExtra(ERRCODE, BaseResp.ErrCode.ERR_OK);
		resp.transaction = intent.getStringExtra(TRANSACTION);
		handler.onResp(resp);
		return true;
	}
}
