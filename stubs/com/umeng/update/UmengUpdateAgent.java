// Stand-in for the Umeng auto-update SDK (not served): there is never a newer version to offer.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/**
	 * Checks for a newer version of the app; the answer is always that there is none.
	 */
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update for " + context.getPackageName() + " (wifi only: " + updateOnlyWifi + ")");
	}
}
