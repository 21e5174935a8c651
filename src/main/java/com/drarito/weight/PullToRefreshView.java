package com.drarito.weight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps one scrolling child (a ListView) with a pull-down header above it and a pull-up footer
 * below it. Dragging the child down past its top (or up past its bottom) and letting go beyond the
 * header's (footer's) height keeps the header (footer) showing and calls its listener; the owner
 * hides it again with onHeaderRefreshComplete() (onFooterRefreshComplete()). A pull is possible
 * only on the side whose listener is set.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * IDLE becomes PULL_DOWN or PULL_UP while dragging, then REFRESH_HEADER or REFRESH_FOOTER
	 * after a long enough pull, or IDLE again. Only the complete methods leave REFRESH_* for IDLE.
	 */
	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESH_HEADER = 3, REFRESH_FOOTER = 4;

	private LinearLayout mHeader, mFooter;
	private TextView mHeaderTv, mFooterTv;
	private ProgressBar mHeaderPb, mFooterPb;
	/** Height of the header and of the footer, in pixels. */
	private int mBarHeight;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mState = IDLE;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 50dp rounded to whole pixels: at density 3, 150.5 becomes 150.
		mBarHeight = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
		// Moves shorter than the system touch slop stay taps, not pulls.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// mBarHeight must be set first, since makeBar() uses it for padding.
		mHeader = makeBar();
		// makeBar() adds the progress bar first and the text second; these indexes rely on that
		// order.
		mHeaderPb = (ProgressBar) mHeader.getChildAt(0);
		mHeaderTv = (TextView) mHeader.getChildAt(1);
		mFooter = makeBar();
		mFooterPb = (ProgressBar) mFooter.getChildAt(0);
		mFooterTv = (TextView) mFooter.getChildAt(1);
	}

	private LinearLayout makeBar() {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER);
		ProgressBar pb = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		pb.setVisibility(GONE);
		bar.addView(pb);
		TextView tv = new TextView(getContext());
		tv.setTextColor(Color.GRAY);
		tv.setPadding(mBarHeight / 5, 0, 0, 0);
		bar.addView(tv);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header goes before the child from the layout, the footer after it.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	/**
	 * Shows the header and calls the header listener, as a pull-down would.
	 */
	public void refresh() {
		// Works with no header listener set too; the header then stays until
		// onHeaderRefreshComplete().
		startRefresh(REFRESH_HEADER);
	}

	public void onHeaderRefreshComplete() {
		// Ignored unless a header refresh is showing, so a late call cannot end a footer refresh
		// or a pull.
		if (mState == REFRESH_HEADER) {
			reset();
		}
	}

	public void onFooterRefreshComplete() {
		if (mState == REFRESH_FOOTER) {
			reset();
		}
	}

	private void startRefresh(int state) {
		// Set before the listener runs, so a listener that completes at once still finds this
		// state and resets.
		mState = state;
		boolean header = state == REFRESH_HEADER;
		// Scrolling the whole view by one bar height brings the header (negative, above) or the
		// footer (below) into view.
		scrollTo(0, header ? -mBarHeight : mBarHeight);
		(header ? mHeaderPb : mFooterPb).setVisibility(VISIBLE);
		(header ? mHeaderTv : mFooterTv).setText(header ? "正在刷新..." : "正在加载...");
		if (header && mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else if (!header && mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void reset() {
		mState = IDLE;
		scrollTo(0, 0);
		// Texts are left as they are; the next pull or refresh sets them again.
		mHeaderPb.setVisibility(GONE);
		mFooterPb.setVisibility(GONE);
	}

	/** The scrolling child from the layout (between header and footer). */
	private View content() {
		// With header, child and footer present, index 1 is the child; before onFinishInflate
		// there is none.
		return getChildCount() > 2 ? getChildAt(1) : null;
	}

	/** Whether the child can still scroll in the direction (negative = up towards its top). */
	private boolean canScroll(int direction) {
		View v = content();
		if (v instanceof AbsListView) {
			return ((AbsListView) v).canScrollList(direction);
		}
		// A missing child counts as unable to scroll, so a pull can still start.
		return v != null && v.canScrollVertically(direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// During a pull or a refresh nothing new is intercepted, so a refresh blocks new pulls
			// until it completes.
			if (mState != IDLE) {
				break;
			}
			float dy = ev.getY() - mDownY;
			// Short or mostly sideways moves stay with the child, for taps and horizontal swipes.
			if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
				break;
			}
			// A pull starts only at the list's edge and only on a side with a listener.
			if (dy > 0 && mOnHeaderRefreshListener != null && !canScroll(-1)) {
				mState = PULL_DOWN;
			} else if (dy < 0 && mOnFooterRefreshListener != null && !canScroll(1)) {
				mState = PULL_UP;
			} else {
				break;
			}
			// Measured from here, so the pull starts without a jump.
			mDownY = ev.getY();
			// Returning true takes the gesture from the child; the rest of it comes to
			// onTouchEvent.
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Idle or refreshing: ordinary LinearLayout handling.
		if (mState != PULL_DOWN && mState != PULL_UP) {
			return super.onTouchEvent(ev);
		}
		// Half the finger's way, and never in the other direction.
		int dy = (int) (ev.getY() - mDownY) / 2;
		// Pulling down, a finger 300px down gives offset 150; 40px up gives dy -20 and offset 0.
		int offset = mState == PULL_DOWN ? Math.max(dy, 0) : Math.max(-dy, 0);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(0, mState == PULL_DOWN ? -offset : offset);
			// The bar must be pulled out fully: a 150px bar needs 300px of finger travel.
			boolean far = offset >= mBarHeight;
			if (mState == PULL_DOWN) {
				mHeaderTv.setText(far ? "松开后刷新" : "下拉刷新");
			} else {
				mFooterTv.setText(far ? "松开后加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
			// Released at or past the bar height, the bar stays and the listener runs; a shorter
			// pull springs back.
			if (offset >= mBarHeight) {
				startRefresh(mState == PULL_DOWN ? REFRESH_HEADER : REFRESH_FOOTER);
			} else {
				reset();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		// Every event of a pull is consumed here.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Header and footer sit outside the view's own area, so the child gets all of it.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The spec's size is taken as is, so with wrap_content the view fills what the parent
		// offers.
		setMeasuredDimension(width, height);
		int barWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int barHeight = MeasureSpec.makeMeasureSpec(mBarHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeader || child == mFooter) {
				child.measure(barWidth, barHeight);
			} else {
				// The child fills the area inside the padding exactly.
				child.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeader) {
				// The header lies just above the top edge and the footer just below the bottom,
				// hidden until scrollTo moves them in.
				child.layout(0, -mBarHeight, width, 0);
			} else if (child == mFooter) {
				child.layout(0, height, width, height + mBarHeight);
			} else {
				child.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
			}
		}
	}
}
