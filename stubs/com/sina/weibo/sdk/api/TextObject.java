// Stand-in for the Sina Weibo SDK 3.x (not served): the text of a Weibo post.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
