// Stand-in for the Sina Weibo SDK 3.x (not served): a Weibo app whose user finishes every share.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.constant.WBConstants;

/**
 * There is no Weibo app here. As Weibo does when the user comes back from posting, the answer to
 * sendRequest is an Intent started (from the main looper) at the sending activity, single-top, so
 * that it reaches the activity's onNewIntent; handleWeiboResponse reads it.
 */
class WeiboShareAPIImpl implements IWeiboShareAPI {
	/** The Weibo API level this stand-in offers (the level of posts with several parts). */
	private static final int SUPPORT_API = 10351;
	private static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	private static final String RESP_ERRCODE = "_weibo_resp_errcode";
	private static final String RESP_ERRSTR = "_weibo_resp_errstr";
	private static final String TRANSACTION = "_weibo_transaction";

	@Override
	public boolean registerApp() {
		return true;
	}

	@Override
	public boolean isWeiboAppSupportAPI() {
		return true;
	}

	@Override
	public int getWeiboAppSupportAPI() {
		return SUPPORT_API;
	}

	@Override
	public boolean sendRequest(final Activity activity, BaseRequest request) {
		WeiboShareSDK.lastSent = request;
		final Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY);
		answer.setClass(activity, activity.getClass());
		answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		answer.putExtra(RESP_ERRCODE, WBConstants.ErrorCode.ERR_OK);
		answer.putExtra(TRANSACTION, request.transaction);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(answer);
			}
		});
		return true;
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !ACTION_SDK_REQ_ACTIVITY.equals(intent.getAction())) {
			return false;
		}
		BaseResponse response = new BaseResponse();
		response.errCode = intent.getIntExtra(RESP_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
		response.errMsg = intent.getStringExtra(RESP_ERRSTR);
		response.transaction = intent.getStringExtra(TRANSACTION);
		handler.onResponse(response);
		return true;
	}
}
