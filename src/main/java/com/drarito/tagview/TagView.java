package com.drarito.tagview;

import android.content.Context;
import android.widget.TextView;

import com.drarito.R;

/**
 * One tag of a TagContainerLayout, showing one word (id tag_item, so a person's action can name it).
 */
public class TagView extends TextView {

	/**
	 * position is the tag's index in the container's list; text is the shown tag_name.
	 */
	public interface OnTagClickListener {
		void onTagClick(int position, String text);

		void onTagLongClick(int position, String text);
	}

	public TagView(Context context) {
		super(context);
		setId(R.id.tag_item);
	}
}
