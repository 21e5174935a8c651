// Stand-in for AndPermission 1.0.x (the served versions have another API): runtime permissions through the activity.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class AndPermission {

	public static Request with(Activity activity) {
		return new Request(activity);
	}

	/**
	 * Called from the activity's onRequestPermissionsResult: every permission granted is a success
	 * for that request code, anything else a failure.
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionListener listener) {
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (granted) {
			listener.onSucceed(requestCode);
		} else {
			listener.onFailed(requestCode);
		}
	}
}
