// Stand-in for the Sina Weibo SDK 3.x (not served): a web page in a Weibo post.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
	public String defaultText;
}
