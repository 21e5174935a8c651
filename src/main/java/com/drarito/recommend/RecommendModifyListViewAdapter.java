/*
 * Binds RecinmmendEitiy items to rows of recommendmodify_new_layout, filling each row with a
 * picture, a title with a bracketed type label, the time, like and reply counts, and the first
 * tag. Items are appended through setList and removed through clearList. Neither call notifies the
 * list view, so the caller has to do that. Pictures load through ImageLoadingUtil with one static
 * listener that fades in each URI the first time it appears. Tapping the tag label opens
 * ChannelActivity with that tag's id.
 */
package com.drarito.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.channel.ChannelActivity;
import com.drarito.util.ImageLoadingUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecommendModifyListViewAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Position of the row being bound. It is set at the start of getView and read within that same
	 * call, so its value outside getView is just the last row bound.
	 */
	private int layoutposition;
	private Context context;
	private LayoutInflater layoutInflater;
	private List<RecinmmendEitiy> list = new ArrayList<RecinmmendEitiy>();
	private DisplayImageOptions options;

	public RecommendModifyListViewAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		options = ImageLoadingUtil.getImageOptions(R.drawable.ic_gray);
	}

	public List getList() {
		return list;
	}

	/**
	 * Appends to the existing items instead of replacing them, and does not call
	 * notifyDataSetChanged. Call clearList first for a full reload, then notify the adapter.
	 */
	public void setList(List<RecinmmendEitiy> list) {
		this.list.addAll(list);
	}

	public void clearList() {
		list.clear();
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Static, so every instance of this adapter shares one record of URIs that have already faded
	 * in.
	 */
	private static SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Mylistviewholder h;
		if (convertView == null) {
			h = new Mylistviewholder();
			convertView = layoutInflater.inflate(
					R.layout.recommendmodify_new_layout, parent, false);
			convertView.setTag(h);
		} else {
			h = (Mylistviewholder) convertView.getTag();
		}
		layoutposition = position;
		// The views are looked up again on every bind, not only at inflation, so the holder fields
		// are reassigned on each call.
		h.img_recommendmodify_pic = (ImageView) convertView
				.findViewById(R.id.img_recommendmodify_pic);
		h.f_recommendmodify_layout = (FrameLayout) convertView
				.findViewById(R.id.f_recommendmodify_layout);
		h.tv_recommendmodify_title = (TextView) convertView
				.findViewById(R.id.tv_recommendmodify_title);
		h.tv_recommendmodify_time = (TextView) convertView
				.findViewById(R.id.tv_recommendmodify_time);
		h.tv_like_recommend_modify = (TextView) convertView
				.findViewById(R.id.tv_like_recommend_modify);
		h.tv_reply_recommend_modify = (TextView) convertView
				.findViewById(R.id.tv_reply_recommend_modify);
		h.l_item_recommendmodify = (LinearLayout) convertView
				.findViewById(R.id.l_item_recommendmodify);
		h.img_circle_recommendmodifyadapter = (ImageView) convertView
				.findViewById(R.id.img_circle_recommendmodifyadapter);
		h.tv_recommendmodify_isvedio = (TextView) convertView
				.findViewById(R.id.tv_recommendmodify_isvedio);
		// A new listener is made on each bind and captures this row's final position. It reads the
		// first tag when clicked, and the label is only visible when tags are non-empty.
		h.tv_recommendmodify_isvedio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, ChannelActivity.class);
				it.putExtra("id",
						list.get(position).getTags().get(0).getTag_id());
				context.startActivity(it);
			}
		});
		// A null or empty image hides both the frame and the picture. Both branches set visibility
		// so that a recycled row never keeps the previous item's state. The URL is stored as the
		// view tag and then read back to load it.
		if (list.get(layoutposition).getImg() == null
				|| list.get(layoutposition).getImg().isEmpty()) {
			h.f_recommendmodify_layout.setVisibility(View.GONE);
			h.img_recommendmodify_pic.setVisibility(View.GONE);
		} else {
			h.f_recommendmodify_layout.setVisibility(View.VISIBLE);
			h.img_recommendmodify_pic.setVisibility(View.VISIBLE);
			h.img_recommendmodify_pic.setTag(list.get(position).getImg());
			ImageLoadingUtil.loadingImg(h.img_recommendmodify_pic,
					h.img_recommendmodify_pic.getTag().toString(),
					animateFirstListener);
		}
		h.tv_recommendmodify_time.setText(list.get(position).getDateline());
		h.tv_like_recommend_modify.setText(list.get(position).getLike());
		h.tv_reply_recommend_modify.setText(list.get(position).getReplynum());
		String strtype = "";
		// A switch on a String throws NullPointerException when the type is null. A type not
		// listed leaves strtype empty, so the title ends in "()". Several types share one label.
		switch (list.get(position).getType()) {
		case "duanzi":
			strtype = "话题";
			break;
		case "gif":
			strtype = "图片";
			break;
		case "pic":
			strtype = "图片";
			break;
		case "link":
			strtype = "链接";
			break;
		case "tuji":
			strtype = "图集";
			break;
		case "sound":
			strtype = "声音";
			break;
		case "video":
			strtype = "视频";
			break;
		case "longpic":
			strtype = "图片";
			break;
		default:
			break;
		}

		// The span covers the whole bracketed label. It gets a fixed color and a 12 dp size,
		// because AbsoluteSizeSpan with dip true measures in density-independent pixels.
		SpannableString span = new SpannableString("(" + strtype + ")");
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c1c5")), 0,
				span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(12, true), 0, span.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// setText followed by append keeps the subject unstyled, so only the appended suffix
		// carries the spans.
		h.tv_recommendmodify_title.setText(list.get(position).getSubject());
		h.tv_recommendmodify_title.append(span);

		if (list.get(position).getTags() != null
				&& !list.get(position).getTags().isEmpty()) {
			h.tv_recommendmodify_isvedio.setText(list.get(position).getTags()
					.get(0).getTag_name());
			h.tv_recommendmodify_isvedio.setVisibility(View.VISIBLE);
			// The left margin is set to 8 when the tag label is visible and reset to 0 otherwise.
			// The reset is needed because recycled rows keep their old params. setMargins works in
			// raw pixels.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) h.tv_recommendmodify_time
					.getLayoutParams();
			params.setMargins(8, 0, 0, 0);
			h.tv_recommendmodify_time.setLayoutParams(params);
		} else {
			h.tv_recommendmodify_isvedio.setText("");
			h.tv_recommendmodify_isvedio.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) h.tv_recommendmodify_time
					.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			h.tv_recommendmodify_time.setLayoutParams(params);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	class Mylistviewholder {
		private TextView tv_recommendmodify_isvedio;
		private ImageView img_circle_recommendmodifyadapter;
		private TextView tv_reply_recommend_modify;
		private TextView tv_like_recommend_modify;
		private TextView tv_recommendmodify_time;
		private TextView tv_recommendmodify_title;
		private ImageView img_recommendmodify_pic;
		private FrameLayout f_recommendmodify_layout;
		private LinearLayout l_item_recommendmodify;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Holds every distinct URI ever displayed, for the life of the process. It is synchronized
		 * because loading callbacks may come from several loads, and contains scans the whole
		 * list.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is ignored. The first display of a URI runs a 500 ms fade and records
			// the URI. Later displays set the bitmap directly.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else
					imageView.setImageBitmap(loadedImage);
			}
		}
	}
}
