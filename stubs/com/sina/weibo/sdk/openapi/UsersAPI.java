// Stand-in for the Sina Weibo SDK 3.x openapi (not served): the users/show call, answered with a made-up profile.
package com.sina.weibo.sdk.openapi;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	/**
	 * All arguments are ignored here; the SDK sends the token.
	 */
	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	/** Answers from the main looper with the user's profile JSON, as users/show does. */
	public void show(long uid, final RequestListener listener) {
		final JSONObject user = new JSONObject();
		try {
			user.put("id", uid);
			user.put("idstr", String.valueOf(uid));
			user.put("screen_name", "微博用户" + uid % 10000);
			user.put("location", "北京 朝阳区");
			user.put("gender", "m");
			user.put("profile_image_url", "http://avatar.example/weibo/" + uid + "/50");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(user.toString());
			}
		});
	}
}
