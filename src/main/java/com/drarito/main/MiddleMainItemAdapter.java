/*
 * ListView adapter for one section's tag items. Each row shows an image, the tag name, a
 * description and an optional date. New rows store a holder in the view tag, and recycled rows
 * read it back instead of looking up their child views again.
 */
package com.drarito.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.util.ImageLoadingUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MiddleMainItemAdapter extends BaseAdapter {
	DisplayImageOptions options;
	LayoutInflater layout;
	List<PlateBean> content = new ArrayList<PlateBean>();

	public MiddleMainItemAdapter(Context context) {
		layout = LayoutInflater.from(context);
		options = ImageLoadingUtil.getImageOptions(R.drawable.background_channel);
	}

	/**
	 * Appends to any items already held; the row adapter calls it once on a fresh instance.
	 */
	public void AddContent(List<PlateBean> content) {
		this.content.addAll(content);
	}

	public void clearContent() {
		this.content.clear();
	}

	public List<PlateBean> getList() {
		return content;
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder holder;
		if (convertView == null) {
			// Runs only when there is no recycled row; the holder saved in the tag spares later
			// calls the findViewById lookups.
			convertView = layout.inflate(R.layout.middlemainitemadapter_layout, null);
			holder = new viewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		PlateBean bean = content.get(position);
		ImageLoadingUtil.loadingImg(holder.img_middlemainitemadapter_img, bean.getImg(), options);
		// The string concatenation shows a null name as the text "null" rather than throwing.
		holder.tv_middlemainitemadapter_title.setText("" + bean.getTagname());
		holder.tv_middlemainitemadapter_content.setText("" + bean.getDescription_api());
		// Visibility is set in both branches because a recycled row may still hide or show the
		// time from its previous item.
		if (content.get(position).getDateline() == null) {
			holder.tv_middlemainitemadapter_time.setVisibility(View.GONE);
		} else {
			holder.tv_middlemainitemadapter_time.setVisibility(View.VISIBLE);
			holder.tv_middlemainitemadapter_time.setText("" + content.get(position).getDateline());
		}
		return convertView;
	}

	class viewHolder {
		private ImageView img_middlemainitemadapter_img;
		private TextView tv_middlemainitemadapter_title, tv_middlemainitemadapter_content,
				tv_middlemainitemadapter_time;

		public viewHolder(View v) {
			img_middlemainitemadapter_img = (ImageView) v.findViewById(R.id.img_middlemainitemadapter_img);
			tv_middlemainitemadapter_title = (TextView) v.findViewById(R.id.tv_middlemainitemadapter_title);
			tv_middlemainitemadapter_content = (TextView) v.findViewById(R.id.tv_middlemainitemadapter_content);
			tv_middlemainitemadapter_time = (TextView) v.findViewById(R.id.tv_middlemainitemadapter_time);
		}
	}
}
