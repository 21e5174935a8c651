// Stand-in for the Sina Weibo SDK 3.x (not served): what its login buttons share.
package com.sina.weibo.sdk.widget;

import java.util.Random;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * A click runs the external click listener, then a Weibo login. There is no Weibo app here: the
 * auth listener gets, from the main looper, the answer of a user who logged in (a numeric uid, an
 * access token, its lifetime and a refresh token), as Weibo does when the user comes back.
 */
abstract class WeiboAuthButton extends Button {
	/** The request code of the Weibo login screen. */
	private static final int REQUEST_CODE_SSO_AUTH = 32973;
	/** A Weibo token lasts about five years. */
	private static final String EXPIRES_IN = "157679999";

	private WeiboAuthListener authListener;
	private View.OnClickListener externalOnClickListener;

	WeiboAuthButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (externalOnClickListener != null) {
					externalOnClickListener.onClick(v);
				}
				authorize();
			}
		});
	}

	/**
	 * authInfo is ignored here; the SDK's button logs in with its app key and redirect URL.
	 */
	public void setWeiboAuthInfo(AuthInfo authInfo, WeiboAuthListener authListener) {
		this.authListener = authListener;
	}

	public void setExternalOnClickListener(View.OnClickListener listener) {
		externalOnClickListener = listener;
	}

	/** Hands a Weibo login result (its extras hold the answer) to the auth listener. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || authListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			authListener.onComplete(data.getExtras());
		} else {
			authListener.onCancel();
		}
	}

	private void authorize() {
		if (authListener == null) {
			return;
		}
		final Bundle values = new Bundle();
		values.putString("uid", String.valueOf(1000000000L + (new Random().nextLong() & Long.MAX_VALUE) % 9000000000L));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", EXPIRES_IN);
		values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				authListener.onComplete(values);
			}
		});
	}
}
