/*
 * Shows and hides one app-wide waiting dialog, kept in a static field so that only the latest
 * dialog built here is tracked. showWaittingDialog dismisses any earlier dialog and builds a new
 * one with a spinning image. The new dialog cannot be cancelled at first, and after three seconds
 * a background timer lets touches dismiss it. closeWaittingDialog dismisses the dialog and clears
 * the field, and with no dialog it only clears the field.
 */
package com.drarito.weight;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.drarito.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogTools {

	private static ProgressDialog mWaittingDialog;

	/**
	 * 显示 加载进度dialog
	 */
	public static void showWaittingDialog(Context cxt) {
		try {
			if (mWaittingDialog != null) {
				mWaittingDialog.dismiss();
				mWaittingDialog=null;
			}
			
			mWaittingDialog = new ProgressDialog(cxt,R.style.waitting_dialog);
			mWaittingDialog.setCancelable(false);
			
			View mView = mWaittingDialog.getLayoutInflater().inflate(R.layout.layout_waitting_dialog, null);
			Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);// 构造动画
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setRepeatCount(Animation.INFINITE);// 无限重复
			rotateAnimation.setDuration(1000);// 每次动画执行 1 秒
			((ImageView) mView.findViewById(R.id.loadingImageView)).setAnimation(rotateAnimation);
			((ImageView) mView.findViewById(R.id.loadingImageView)).startAnimation(rotateAnimation);
			// The content view is set after show because the dialog builds its own layout when it
			// is first shown, and that layout would replace a view set earlier.
			mWaittingDialog.show();
			mWaittingDialog.setContentView(mView);

			/**
			 * 3秒后开放 触屏消失
			 */
			TimerTask task = new TimerTask() {// 执行操作
				public void run() {
					if (mWaittingDialog != null)
						mWaittingDialog.setCancelable(true);
				}
			};
			// The task reads the static field when it fires, so it acts on whichever dialog is
			// current then. The timer is a daemon, so its thread does not keep the process alive.
			new Timer(true).schedule(task, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭 加载进度dialog
	 */
	public static void closeWaittingDialog() {
		try {

			if (mWaittingDialog != null) {
				mWaittingDialog.dismiss();
			}
			mWaittingDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
