// Stand-in for AndPermission 1.0.x (the served versions have another API): the result of a permission request.
package com.yanzhenjie.permission;

public interface PermissionListener {
	void onSucceed(int requestCode);

	void onFailed(int requestCode);
}
