/*
 * Saves a token's uid, access token, refresh token and expiry time into a private preferences file
 * under four keys, and reads them back into a new token object.
 */
package com.drarito.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the preferences between the login steps.
 */
public class AccessTokenKeeper {
	private static final String PREFS = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putString("refresh_token", token.getRefreshToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit() writes synchronously and returns after the write, so a readAccessToken call
		// that follows sees these values.
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		// When nothing was saved yet, the three strings come back empty and the expiry time as 0.
		token.setUid(sp.getString("uid", ""));
		token.setToken(sp.getString("access_token", ""));
		token.setRefreshToken(sp.getString("refresh_token", ""));
		token.setExpiresTime(sp.getLong("expires_in", 0));
		return token;
	}
}
