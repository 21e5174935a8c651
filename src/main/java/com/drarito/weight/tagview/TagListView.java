/*
 * Tags are laid out in rows: each visible child goes right of the previous one with mSpace between
 * them and starts a new row, mSpace below the tallest child of the row, when it would pass the
 * inner width. onMeasure and onLayout run the same wrapping walk, so the measured height matches
 * the rows placed. setTags builds one styled TagView per tag and reports clicks with the view and
 * its tag.
 */
package com.drarito.weight.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows tags as small framed words that flow from left to right and wrap into rows.
 */
public class TagListView extends ViewGroup {
	private OnTagClickListener mOnTagClickListener;
	/** Space between two tags and between two rows, in pixels. */
	private int mSpace;

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	public TagListView(Context context) {
		this(context, null);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8dp, converted once with the density at construction.
		mSpace = dp(8);
	}

	public void setOnTagClickListener(OnTagClickListener l) {
		mOnTagClickListener = l;
	}

	/**
	 * Replaces the shown tags with one TagView for each tag.
	 */
	public void setTags(List<? extends Tag> tags) {
		removeAllViews();
		// Each click listener keeps its own tag, so the listener receives the exact object that
		// was passed in.
		for (final Tag tag : tags) {
			final TagView tagView = new TagView(getContext());
			styleTag(tagView, tag.getTitle());
			tagView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(tagView, tag);
					}
				}
			});
			addView(tagView);
		}
	}

	/**
	 * Gives a tag view its text and its framed look.
	 */
	protected void styleTag(TextView tv, String text) {
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.parseColor("#f68d91"));
		tv.setSingleLine(true);
		tv.setPadding(dp(10), dp(4), dp(10), dp(4));
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(12));
		bg.setStroke(dp(1), Color.parseColor("#f68d91"));
		tv.setBackground(bg);
	}

	/**
	 * Rounds to nearest by adding 0.5 before truncating: 1dp at density 2.75 gives 3.25, so 3
	 * pixels.
	 */
	protected int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit every tag fits, so all stay in one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Children may be at most the row's width and as tall as they like.
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// The x > 0 check keeps a tag wider than the row on its own row instead of leaving an
			// empty row before it.
			if (x > 0 && x + w > maxWidth) {
				y += rowHeight + mSpace;
				x = 0;
				rowHeight = 0;
			}
			x += w + mSpace;
			// x always carries one trailing mSpace, removed here. Example: maxWidth 300, mSpace
			// 16, widths 120, 120, 120: x goes 136, then 272 (usedWidth 256), and 272 + 120 = 392
			// > 300 wraps the third tag to a new row.
			usedWidth = Math.max(usedWidth, x - mSpace);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size within what the parent's specs allow.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wrapping here uses the final width, which can differ from the measured one if the parent
		// resized the view.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				y += rowHeight + mSpace;
				x = 0;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			// Each child keeps its measured size; only its position comes from the row walk.
			child.layout(left, top, left + w, top + h);
			x += w + mSpace;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
