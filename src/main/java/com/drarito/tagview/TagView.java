package com.drarito.tagview;

import android.content.Context;
import android.widget.TextView;

/**
 * One tag of a TagContainerLayout, showing one word.
 */
public class TagView extends TextView {

	public interface OnTagClickListener {
		void onTagClick(int position, String text);

		void onTagLongClick(int position, String text);
	}

	public TagView(Context context) {
		super(context);
	}
}
