// Stand-in for the Sina Weibo SDK 3.x (not served): a Weibo post of text, media and image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public BaseMediaObject mediaObject;
	public ImageObject imageObject;
}
