package com.drarito.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Messages for the QQ login: a result dialog and toasts that may come from any thread.
 */
public class Utils_new {
	private static Dialog dialog;

	public static void showResultDialog(Context context, String msg, String title) {
		// Only one result dialog is up at a time; the one before is closed first.
		dismissDialog();
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton("确定", null).create();
		dialog.show();
	}

	public static void toastMessage(final Activity activity, final String message) {
		// Toasts need the main thread; runOnUiThread runs at once when already on it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Closes the dialog shown last by showResultDialog, if it is still up.
	 */
	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
