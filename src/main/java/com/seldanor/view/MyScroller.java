package com.seldanor.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that SuperPager puts into its ViewPager: every scroll takes the duration given to
 * setDuring, whatever duration the pager asks for.
 */
public class MyScroller extends Scroller {
	/**
	 * One second until setDuring is called.
	 */
	private int mDuring = 1000;

	public MyScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * @param during the duration of each page turn, in milliseconds
	 */
	public void setDuring(int during) {
		mDuring = during;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the pager passes is dropped, so every scroll, whatever its distance, takes
		// mDuring.
		super.startScroll(startX, startY, dx, dy, mDuring);
	}
}
