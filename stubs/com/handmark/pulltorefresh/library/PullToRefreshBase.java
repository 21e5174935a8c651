// Stand-in for the handmark Android-PullToRefresh library (not served): a layout that turns a drag past the edge of its view into a refresh call.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds one refreshable view. Dragging on past its start (top) or end (bottom), as the mode
 * allows, and letting go far enough calls the listener; a refresh lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * This has no BOTH mode, unlike the library's Mode, so one view cannot be pulled from both
	 * ends.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far (in dp) the finger must drag past the edge for the pull to count. */
	private static final int PULL_DISTANCE_DP = 64;
	/** The view follows the finger at this fraction of the drag. */
	private static final float FRICTION = 0.5f;

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing;
	private final int mTouchSlop;
	private final float mPullDistance;
	private float mInitialY;
	private Mode mDragging;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first content, so a pull from the start may begin. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last content, so a pull from the end may begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	/**
	 * What a finished pull from the start runs: when the mode allows it and no refresh is running,
	 * a refresh starts and the listener's onPullDownToRefresh is called.
	 */
	private void pullDown() {
		if (mMode == Mode.PULL_FROM_START && !mRefreshing && mOnRefreshListener != null) {
			mRefreshing = true;
			mOnRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * What a finished pull from the end runs: when the mode allows it and no refresh is running,
	 * a refresh starts and the listener's onPullUpToRefresh is called.
	 */
	private void pullUp() {
		if (mMode == Mode.PULL_FROM_END && !mRefreshing && mOnRefreshListener != null) {
			mRefreshing = true;
			mOnRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialY = event.getY();
			mDragging = null;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && mDragging == null) {
			startDragIfPastEdge(event.getY());
		}
		return mDragging != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mDragging = null;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging == null) {
				startDragIfPastEdge(event.getY());
			}
			if (mDragging != null) {
				// The stub shows no header, footer or loading view, unlike the library; the
				// content only slides by half the drag.
				mRefreshableView.setTranslationY(pulledBy(event.getY()) * FRICTION);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging != null) {
				Mode pulled = mDragging;
				boolean farEnough = Math.abs(pulledBy(event.getY())) >= mPullDistance
						&& event.getAction() == MotionEvent.ACTION_UP;
				mDragging = null;
				mRefreshableView.setTranslationY(0);
				if (farEnough) {
					if (pulled == Mode.PULL_FROM_START) {
						pullDown();
					} else {
						pullUp();
					}
				}
			}
			return true;
		}
		return false;
	}

	private void startDragIfPastEdge(float y) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return;
		}
		float dy = y - mInitialY;
		if (dy > mTouchSlop && mMode == Mode.PULL_FROM_START && isReadyForPullStart()) {
			mDragging = Mode.PULL_FROM_START;
		} else if (-dy > mTouchSlop && mMode == Mode.PULL_FROM_END && isReadyForPullEnd()) {
			mDragging = Mode.PULL_FROM_END;
		}
	}

	/** The drag past the edge, positive downwards, counted only in the direction being pulled. */
	private float pulledBy(float y) {
		float dy = y - mInitialY;
		return mDragging == Mode.PULL_FROM_START ? Math.max(dy, 0) : Math.min(dy, 0);
	}
}
