// Stand-in for AndPermission 1.0.x (the served versions have another API): shows why permissions are needed.
package com.yanzhenjie.permission;

public interface RationaleListener {
	void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
