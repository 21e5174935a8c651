// Stand-in for the Sina Weibo SDK 3.x (not served): its Weibo login button.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LoginButton extends WeiboAuthButton {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
