// Stand-in for the Sina Weibo SDK 3.x (not served): the app's link to the Weibo app for sharing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean sendRequest(Activity activity, BaseRequest request);

	/** Reads a Weibo answer Intent and hands it to the handler; false when it is not one. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
