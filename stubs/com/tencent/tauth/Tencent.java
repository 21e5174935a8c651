// Stand-in for the Tencent QQ open SDK (not served): QQ login and share, answered as by a user who finished them in QQ.
package com.tencent.tauth;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

/**
 * There is no QQ app here: a login or a share answers its listener from the main looper, as QQ
 * does when the user comes back from it having logged in or shared.
 */
public class Tencent {
	/** The extra of a QQ result Intent that holds the JSON answer. */
	public static final String KEY_RESPONSE = "key_response";
	/** A QQ login token lasts 90 days. */
	private static final String EXPIRES_IN = "7776000";

	private final QQToken token = new QQToken();

	/**
	 * appId and context are ignored here; the QQ SDK keeps the app id for its logins.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * The user logs in: the listener gets {ret, openid, access_token, expires_in, pay_token}. The
	 * session itself is set by the caller with setAccessToken/setOpenId.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			response.put("pay_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			response.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		answer(listener, response);
		return 0;
	}

	/** The last page shared to QQ, as QQ received it (tests read it). */
	public static Bundle lastShared;

	/** The user shares the page in the bundle ("title", "targetUrl", ...) to a QQ friend. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShared = params;
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		answer(listener, response);
	}

	/**
	 * Hands a QQ result Intent (its KEY_RESPONSE extra) to the listener; false when the result is
	 * not a QQ answer.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (data == null || data.getStringExtra(KEY_RESPONSE) == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
			return true;
		}
		try {
			listener.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), data.getStringExtra(KEY_RESPONSE)));
		}
		return true;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	private static void answer(final IUiListener listener, final Object response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
