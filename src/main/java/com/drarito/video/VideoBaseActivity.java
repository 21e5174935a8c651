/*
 * Sets static showDilaog true on resume and false on pause, tracking the latest lifecycle change
 * among its subclasses.
 */
package com.drarito.video;

import com.drarito.BaseActivity;

public class VideoBaseActivity extends BaseActivity {

	@Override
	protected void onResume() {
		super.onResume();
		showDilaog = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		showDilaog = false;
	}

	public static boolean showDilaog = false;//是否显示dialog


}
