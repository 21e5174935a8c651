package com.drarito.recommend;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages of zoomable PhotoViews. A pinch that ends with one finger can make
 * ViewPager's intercept code throw IllegalArgumentException (pointer index out of range); such an
 * event is simply not intercepted.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The stack trace is printed every time this happens, while the gesture goes on.
			e.printStackTrace();
			// Returning false leaves the event with the child, so the PhotoView keeps the pinch.
			return false;
		}
	}
}
