package com.drarito.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drarito.recommend.TagsBean;
import com.drarito.weight.tagview.TagListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of TagsBean as tags (their tag_name) that flow and wrap like a TagListView. A tap
 * or long press reports the tag's position in getList() and its text.
 */
public class TagContainerLayout extends TagListView {
	private List<TagsBean> mList = new ArrayList<TagsBean>();
	private TagView.OnTagClickListener mListener;

	public TagContainerLayout(Context context) {
		super(context);
	}

	public TagContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTagClickListener(TagView.OnTagClickListener l) {
		mListener = l;
	}

	/**
	 * Keeps a copy of the list and shows one tag for each bean, in place of the tags shown before.
	 */
	public void setList(List<TagsBean> list) {
		// A copy, so later changes to the caller's list do not change getList() or the positions
		// the listeners report.
		mList = new ArrayList<TagsBean>(list);
		removeAllTags();
		for (int i = 0; i < mList.size(); i++) {
			// Each listener keeps its own index, the bean's place in the list as passed.
			final int position = i;
			final TagView tagView = new TagView(getContext());
			styleTag(tagView, mList.get(i).getTag_name());
			tagView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onTagClick(position, tagView.getText().toString());
					}
				}
			});
			tagView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (mListener != null) {
						mListener.onTagLongClick(position, tagView.getText().toString());
					}
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
			addView(tagView);
		}
	}

	/**
	 * Never null: empty until setList is called and after clearList.
	 */
	public List<TagsBean> getList() {
		return mList;
	}

	public void removeAllTags() {
		removeAllViews();
	}

	public void clearList() {
		// Only the data is cleared; the tags stay on screen until removeAllTags().
		mList.clear();
	}
}
