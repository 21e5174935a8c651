// Stand-in for the Sina Weibo SDK 3.x (not served): the Weibo app's answer to a request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	/** One of WBConstants.ErrorCode. */
	public int errCode;
	public String errMsg;
	public String transaction;
}
