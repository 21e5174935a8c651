// Stand-in for AndPermission 1.0.x (the served versions have another API): one permission request of an activity.
package com.yanzhenjie.permission;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Built by AndPermission.with(activity). The answer reaches the activity's onRequestPermissionsResult,
 * which hands it to AndPermission.onRequestPermissionsResult.
 */
public class Request {
	private final Activity activity;
	private int requestCode;
	private String[] permissions = new String[0];
	private RationaleListener rationaleListener;

	Request(Activity activity) {
		this.activity = activity;
	}

	public Request requestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public Request permission(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public Request rationale(RationaleListener listener) {
		this.rationaleListener = listener;
		return this;
	}

	public void send() {
		final String[] denied = deniedPermissions();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || denied.length == 0) {
			reportCurrentState();
			return;
		}
		boolean showRationale = false;
		for (String permission : denied) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				showRationale = true;
			}
		}
		if (showRationale && rationaleListener != null) {
			rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
				@Override
				public void resume() {
					ActivityCompat.requestPermissions(activity, denied, requestCode);
				}

				@Override
				public void cancel() {
					reportCurrentState();
				}
			});
		} else {
			ActivityCompat.requestPermissions(activity, denied, requestCode);
		}
	}

	private String[] deniedPermissions() {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		return denied.toArray(new String[denied.size()]);
	}

	private void reportCurrentState() {
		int[] grantResults = new int[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			grantResults[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
		}
		activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
