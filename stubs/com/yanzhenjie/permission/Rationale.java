// Stand-in for AndPermission 1.0.x (the served versions have another API): lets a rationale dialog go on or stop.
package com.yanzhenjie.permission;

public interface Rationale {
	/** Asks Android for the permissions after all. */
	void resume();

	/** Stops the request; the permissions not granted are reported as failed. */
	void cancel();
}
