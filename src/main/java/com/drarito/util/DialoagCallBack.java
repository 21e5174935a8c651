/*
 * Callback interface whose single method receives one string on success.
 */
package com.drarito.util;

public interface DialoagCallBack {
	void onSuccess(String str);
}
