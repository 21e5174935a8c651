/*
 * Receives WeChat SDK callbacks: onCreate creates the API object and passes it the launching
 * intent, and the SDK then calls onResp with the result. The static isShare flag decides whether
 * that result is read as a share or as a login. A successful login stores its auth code in the
 * static code field. Every login response and each listed share result shows a toast, and every
 * response finishes the activity.
 */
package com.drarito.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.drarito.weight.ToastView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * 分享到微信
	 */
	public static final boolean SHARETOWX = true;
	/**
	 * 微信登录
	 */
	public static final boolean LOGINWITHWX = false;
	/**
	 * Set to LOGINWITHWX before starting a login so onResp reads the auth code.
	 */
	public static boolean isShare = SHARETOWX;
	public static String code = "";
	private IWXAPI api;

	String AppID = "YOUR_WX_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The last argument is the SDK's signature-check flag, off here.
		api = WXAPIFactory.createWXAPI(this, AppID, false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Nothing here sets isShare back to SHARETOWX, so after a login it stays false until other
		// code changes it.
		if (!isShare) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				String result = "登录成功";
				// The cast is made only on this branch, where the response comes from an auth
				// request.
				code = ((SendAuth.Resp) resp).code;
				ToastView.toast(result);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ToastView.toast("登录取消");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				ToastView.toast("登录被拒绝");
				break;
			default:
				// result is the variable declared in the ERR_OK case; all cases of a switch share
				// one scope, so this case assigns it without declaring it.
				result = "发送返回";
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				break;
			}
		} else {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				ToastView.toast("分享成功");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ToastView.toast("分享取消");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				ToastView.toast("分享拒绝");
				break;
			default:
				break;
			}
		}
		finish();
	}
}
