// Stand-in for the Sina Weibo SDK 3.x (not served): makes the app's IWeiboShareAPI.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
	/** The last request sent to Weibo, as Weibo received it (tests read it). */
	public static BaseRequest lastSent;

	/**
	 * The context and app key are ignored here.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPIImpl();
	}
}
