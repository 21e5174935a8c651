/*
 * Wraps android.util.Log and System.out behind one isDebug switch, tagging with a fixed tag unless
 * the caller passes one, and dropping null or empty messages in most methods.
 */
package com.drarito.util;

import android.text.TextUtils;
import android.util.Log;

public class ULog {
	private static final String TAG = "drarito";

	public static void d(String info) {
		if (isDebug() && !TextUtils.isEmpty(info))
			Log.d(TAG, info);
	}

	public static void w(String tag, String info) {
		if (isDebug() && !TextUtils.isEmpty(info))
			Log.w(tag, info);
	}

	public static void i(String info) {
		if (isDebug() && !TextUtils.isEmpty(info))
			Log.i(TAG, info);
	}

	/**
	 * Unlike the other methods, this one logs even when info is empty; the tag becomes
	 * "drarito.<subTAG>".
	 */
	public static void d(String info, String subTAG) {
		if (isDebug())
			Log.d(TAG + "." + subTAG, info);
	}

	public static void e(String info) {
		if (isDebug() && !TextUtils.isEmpty(info))
			Log.e(TAG, info);
	}

	/**
	 * Returns a constant true, so every method here logs; the empty checks still filter messages.
	 */
	public static boolean isDebug() {
		return true;
	}

	public static void systemOut(String str) {
		if (isDebug())
			System.out.println(str);
	}
}
