// Stand-in for the Tencent QQ open SDK (not served): the QQ profile of the logged-in user.
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

/**
 * Answers with a made-up profile for the token's open id, in QQ's get_user_info form.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		String openId = token.getOpenId();
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("nickname", "QQ用户" + openId.substring(0, Math.min(6, openId.length())));
			response.put("gender", "男");
			response.put("city", "深圳");
			response.put("figureurl_qq_2", "http://avatar.example/qq/" + openId + "/100");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
