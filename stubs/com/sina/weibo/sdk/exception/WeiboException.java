// Stand-in for the Sina Weibo SDK 3.x (not served): a failed Weibo login or API call.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
