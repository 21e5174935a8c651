// Stand-in for the Sina Weibo SDK 3.x (not served): the answer of a Weibo API call.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	/** response is the API's JSON text. */
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
