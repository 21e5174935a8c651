// Stand-in for the handmark Android-PullToRefresh library (not served): its pull-to-refresh RecyclerView, used in layouts.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A pull-to-refresh layout around a RecyclerView; the list calls are passed on to that view.
 */
public class PtrRecyclerView extends PullToRefreshBase<RecyclerView> {

	public PtrRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		return new RecyclerView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollVertically(1);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		getRefreshableView().setLayoutManager(layoutManager);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	@SuppressWarnings("deprecation")
	public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
