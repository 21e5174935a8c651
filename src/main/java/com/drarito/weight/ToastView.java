/*
 * Small helpers that show short or long toasts; the overloads without a Context use the one
 * returned by App.getIns().
 */
package com.drarito.weight;

import android.content.Context;
import android.widget.Toast;

import com.drarito.App;

public class ToastView {
	public static void toast(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
	
	
	public static void toastLong(String info) {
		toastLong(App.getIns(), info);
	}
	public static void toast(String info) {
		toast(App.getIns(), info);
	}
}
