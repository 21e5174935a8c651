package com.drarito.weight.tagview;

import android.content.Context;
import android.widget.TextView;

/**
 * One tag of a TagListView, showing the tag's title.
 */
public class TagView extends TextView {

	/**
	 * No (Context, AttributeSet) constructor exists, so layouts cannot inflate this view.
	 */
	public TagView(Context context) {
		super(context);
	}
}
