// Stand-in for the Sina Weibo SDK 3.x (not served): its Weibo login/logout button, used in layouts.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LoginoutButton extends WeiboAuthButton {

	public LoginoutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
