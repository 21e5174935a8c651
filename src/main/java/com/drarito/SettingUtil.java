/*
 * Reads and writes string and boolean settings in the private "drarito_setting" preferences, and
 * converts dp and sp to pixels. The screen size comes from the metrics kept by SetDisplayMetrics,
 * or from the app's resources until that has run. Every method except sp2px reaches App.getIns(),
 * so App.onCreate must have run first.
 */
package com.drarito;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/**
 * The app's settings (kept in SharedPreferences) and the screen size taken at start-up.
 */
public class SettingUtil {
	private static final String PREFS = "drarito_setting";
	private static DisplayMetrics metrics;

	private static SharedPreferences getPrefs() {
		return App.getIns().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getTagString(String key) {
		// A key that was never set reads as "".
		return getPrefs().getString(key, "");
	}

	public static void setTagString(String key, String value) {
		// commit writes to disk on the calling thread; its success result is ignored.
		getPrefs().edit().putString(key, value).commit();
	}

	public static boolean getTagBolean(String key) {
		return getTagBolean(key, false);
	}

	public static boolean getTagBolean(String key, boolean def) {
		return getPrefs().getBoolean(key, def);
	}

	public static void setTagBolean(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	/**
	 * Keeps the screen size of the given activity; the splash calls it in portrait.
	 */
	public static void SetDisplayMetrics(Activity activity) {
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	private static DisplayMetrics getMetrics() {
		if (metrics == null) {
			return App.getIns().getResources().getDisplayMetrics();
		}
		return metrics;
	}

	public static int getDisplaywidthPixels() {
		return getMetrics().widthPixels;
	}

	public static int getDisplayheightPixels() {
		return getMetrics().heightPixels;
	}

	public static int dip2px(int dp) {
		// Adding 0.5 rounds to the nearest pixel: with density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so
		// 5 px.
		return (int) (dp * getMetrics().density + 0.5f);
	}

	public static float sp2px(Context context, int sp) {
		// Uses the given context's scaledDensity rather than the kept metrics, and returns the
		// unrounded float.
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}
}
