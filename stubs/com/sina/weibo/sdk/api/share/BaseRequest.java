// Stand-in for the Sina Weibo SDK 3.x (not served): a request sent to the Weibo app.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
