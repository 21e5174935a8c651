// Stand-in for the old WeChat SDK libammsdk (not served): makes the app's IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	/** The last request sent to WeChat, as WeChat received it (tests read it). */
	public static BaseReq lastSent;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context, appId);
	}

	/**
	 * checkSignature is ignored here; the SDK checks WeChat's signature with it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiImpl(context, appId);
	}
}
