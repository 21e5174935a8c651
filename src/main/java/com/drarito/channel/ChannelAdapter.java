/*
 * Binds each item to a row with an optional picture, an optional tag icon, the subject followed by
 * a small grey type label, the date, like and reply counts, and a chip with the first tag's name.
 * Rows live in one list that setList appends to and clearList empties, and the activity decides
 * when to redraw. Images load through LoadImg, either at once from its return value or later
 * through a callback, with view tags guarding recycled rows. The channelname hides the icon and
 * chip for items whose first tag is this channel. Clicking a row opens a web view or a comment
 * screen, and clicking the chip opens that tag's ChannelActivity.
 */
package com.drarito.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.comment.CommentActivity;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.TagsBean;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.util.LoadImg;
import com.drarito.web.WebViewArticleActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.Myholder> {
	private List<RecinmmendEitiy> list;
	private LayoutInflater layoutInflater;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LoadImg loadImgHeadImg;
	private DisplayImageOptions options;
	private SharedPreferences share;
	private String channelname = "";

	/**
	 * channelname may be null when the Intent has no name. equals(null) then never matches, so
	 * every tag icon and chip stays visible.
	 */
	public ChannelAdapter(Context context,String channelname) {
		this.channelname = channelname;
		list = new ArrayList<RecinmmendEitiy>();
		layoutInflater = LayoutInflater.from(context);
		this.context = context;

		options = ImageLoadingUtil
				.getImageOptions(R.drawable.ic_gray);
		loadImgHeadImg = new LoadImg(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).build();
		// Each new adapter initialises the shared ImageLoader with a default configuration.
		imageLoader.init(config);

		share = context.getSharedPreferences("perference", Context.MODE_PRIVATE);
	}

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	/**
	 * Returns the adapter's own list, so changes made through it change the rows.
	 */
	public List getList() {
		return list;
	}

	/**
	 * Appends rather than replaces and does not notify, so the caller must call
	 * notifyDataSetChanged. A null argument throws from addAll, which is why ChannelActivity
	 * checks the content first.
	 */
	public void setList(List<RecinmmendEitiy> list) {
		this.list.addAll(list);
	}

	/**
	 * Does not notify the view; the rows disappear on the next notifyDataSetChanged.
	 */
	public void clearList() {
		list.clear();
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
		Myholder vh = null;
		View itemview = layoutInflater.inflate(R.layout.recommendmodify_new_layout, parent, false);
		if (vh == null) {
			vh = new Myholder(itemview);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(final Myholder holder, final int position) {
		// The row bound now: the image callbacks compare the view's tag with it, not with the
		// list, which may have changed by the time an image arrives.
		final RecinmmendEitiy item = list.get(position);
		// Rows with an image show the picture frame. Rows without one hide both frame and picture,
		// so a recycled row does not keep an earlier picture's space.
		if (list.get(position).getImg() != null
				&& !list.get(position).getImg().isEmpty()) {
			holder.f_recommendmodify_layout.setVisibility(View.VISIBLE);
			holder.img_recommendmodify_pic.setVisibility(View.VISIBLE);
			holder.img_recommendmodify_pic.setTag(list.get(position));
			// A non-null return is drawn at once below; when it is null, the picture is left to
			// the callback.
			Bitmap bitHead = loadImgHeadImg.loadImage(
					holder.img_recommendmodify_pic,
					list.get(position).getImg(),
					new LoadImg.ImageDownloadCallBack() {

						@Override
						public void onImageDownload(ImageView imageView,
                                                    Bitmap bitmap) {
							holder.img_recommendmodify_pic.setVisibility(View.VISIBLE);
							if (holder.img_recommendmodify_pic.getTag().equals(item))
								holder.img_recommendmodify_pic
										.setImageBitmap(bitmap);
						}
					});
			if (bitHead != null)
				holder.img_recommendmodify_pic.setImageBitmap(bitHead);
		}else {
			holder.f_recommendmodify_layout.setVisibility(View.GONE);
			holder.img_recommendmodify_pic.setVisibility(View.GONE);
		}
		//标签左边图片
		if(list.get(position).getTags() != null && !list.get(position).getTags().isEmpty()
				&& list.get(position).getTags().get(0).getTag_img() != null && !list.get(position).getTags().get(0).getTag_img().isEmpty()){
			holder.img_circle_recommendmodifyadapter.setVisibility(View.VISIBLE);
			// This tag holds the tag image URL string, which the callback compares with the URL it
			// loaded.
			holder.img_circle_recommendmodifyadapter.setTag(list.get(position).getTags().get(0).getTag_img());
			Bitmap bitHead = loadImgHeadImg.loadImage(holder.img_circle_recommendmodifyadapter,
					list.get(position).getTags().get(0).getTag_img(), new LoadImg.ImageDownloadCallBack() {
						@Override
						public void onImageDownload(ImageView imageView, Bitmap bitmap) {
							if (holder.img_circle_recommendmodifyadapter.getTag().equals(item.getTags().get(0).getTag_img()))
								holder.img_circle_recommendmodifyadapter.setImageBitmap(bitmap);
						}
					});
			if (bitHead != null) {
				holder.img_circle_recommendmodifyadapter.setImageBitmap(bitHead);
			}
			// Example: in the channel named "cats", an item whose first tag is "cats" hides the
			// icon after its load has started, while one tagged "dogs" shows it.
			if(list.get(position).getTags().get(0).getTag_name().equals(channelname)){
				holder.img_circle_recommendmodifyadapter.setVisibility(View.GONE);
			}else {
				holder.img_circle_recommendmodifyadapter.setVisibility(View.VISIBLE);
			}
		}else {
			holder.img_circle_recommendmodifyadapter.setVisibility(View.GONE);
		}

		holder.tv_recommendmodify_time.setText(list.get(position).getDateline());
		holder.tv_like_recommend_modify.setText(list.get(position).getLike());
		// getReplynum must be a numeric string, or parseInt throws. A count of 0 shows the bare
		// label, so a recycled view does not keep an earlier row's count.
		if (Integer.parseInt(list.get(position).getReplynum()) > 0) {
			holder.tv_reply_recommend_modify.setText("评论 "+ list.get(position).getReplynum());
		} else {
			holder.tv_reply_recommend_modify.setText("评论");
		}
		String strtype= "";
		//判断该contenttype
		switch (list.get(position).getType()){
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
				strtype ="链接";
				break;
			case "tuji":
				strtype ="图集";
				break;
			case "sound":
				strtype ="声音";
				break;
			case "video":
				strtype ="视频";
				break;
			case "longpic":
				strtype ="图片";
				break;
		}
		//括号里面的字体缩小
		SpannableString span = new SpannableString("("+strtype+")");
		// Both spans cover the whole bracketed label, brackets included, giving it a grey colour
		// and 11 dp text before it is appended after the subject.
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#b9c1c5")), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(11,true), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		holder.tv_recommendmodify_title.setText(list.get(position).getSubject());
		// append keeps the subject's own style and adds the smaller label after it.
		holder.tv_recommendmodify_title.append(span);

		// The chip shows the first tag's name only when that tag is not this channel. When the
		// chip is hidden the time loses its left margin, and when it is shown the margin is 8
		// pixels, since setMargins takes pixels. Each branch sets both, so recycled rows are
		// reset.
		if(list.get(position).getTags() != null){
			if(!list.get(position).getTags().isEmpty()){
				if(list.get(position).getTags().get(0).getTag_name().equals(channelname)){
					holder.tv_recommendmodify_isvedio.setText("");
					holder.tv_recommendmodify_isvedio.setVisibility(View.GONE);
					// The params object is changed in place and set back so the view is laid out
					// again.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_recommendmodify_time.getLayoutParams();
					params.setMargins(0, 0, 0, 0);//4个参数按顺序分别是左上右下
					holder.tv_recommendmodify_time.setLayoutParams(params);

				}else{
					holder.tv_recommendmodify_isvedio.setText(list.get(position).getTags().get(0).getTag_name());
					holder.tv_recommendmodify_isvedio.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_recommendmodify_time.getLayoutParams();
					params.setMargins(8, 0, 0, 0);//4个参数按顺序分别是左上右下
					holder.tv_recommendmodify_time.setLayoutParams(params);

				}

			}else{
				holder.tv_recommendmodify_isvedio.setText("");
				holder.tv_recommendmodify_isvedio.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_recommendmodify_time.getLayoutParams();
				params.setMargins(0, 0, 0, 0);//4个参数按顺序分别是左上右下
				holder.tv_recommendmodify_time.setLayoutParams(params);
			}
		}else{
			holder.tv_recommendmodify_isvedio.setText("");
			holder.tv_recommendmodify_isvedio.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_recommendmodify_time.getLayoutParams();
			params.setMargins(0, 0, 0, 0);//4个参数按顺序分别是左上右下
			holder.tv_recommendmodify_time.setLayoutParams(params);
		}
	}

	/**
	 * Only the whole row and the tag chip get click listeners, and both handlers look up the item
	 * by its position at click time.
	 */
	class Myholder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private FrameLayout f_recommendmodify_layout;
		private ImageView img_recommendmodify_pic;
		private TextView tv_recommendmodify_title;
		private TextView tv_recommendmodify_time;
		private TextView tv_like_recommend_modify;
		private TextView tv_reply_recommend_modify;
		private LinearLayout l_item_recommendmodify;
		private TextView tv_recommendmodify_isvedio;
		private ImageView img_circle_recommendmodifyadapter;

		private Bitmap Thumb;

		public Myholder(View itemView) {
			super(itemView);
			img_recommendmodify_pic = (ImageView) itemView.findViewById(R.id.img_recommendmodify_pic);
			f_recommendmodify_layout = (FrameLayout) itemView.findViewById(R.id.f_recommendmodify_layout);
			tv_recommendmodify_title = (TextView) itemView.findViewById(R.id.tv_recommendmodify_title);
			tv_recommendmodify_time = (TextView) itemView.findViewById(R.id.tv_recommendmodify_time);
			tv_like_recommend_modify = (TextView) itemView.findViewById(R.id.tv_like_recommend_modify);
			tv_reply_recommend_modify = (TextView) itemView.findViewById(R.id.tv_reply_recommend_modify);
			l_item_recommendmodify = (LinearLayout) itemView.findViewById(R.id.l_item_recommendmodify);
			l_item_recommendmodify.setOnClickListener(this);
			tv_recommendmodify_isvedio = (TextView) itemView.findViewById(R.id.tv_recommendmodify_isvedio);
			tv_recommendmodify_isvedio.setOnClickListener(this);
			img_circle_recommendmodifyadapter = (ImageView) itemView.findViewById(R.id.img_circle_recommendmodifyadapter);
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.l_item_recommendmodify:
					// "link" items open the web view with the item's link, and every other type
					// opens the comment screen. Both cast context to Activity, so the adapter
					// needs an Activity context; ChannelActivity passes itself.
					if(list.get(getLayoutPosition()).getType().equals("link")){
						WebViewArticleActivity.launch((Activity) context, list.get(getLayoutPosition()).getLink(),list.get(getLayoutPosition()),getLayoutPosition());
					}else{
						CommentActivity.launch((Activity) context, list.get(getLayoutPosition()),getLayoutPosition());
					}

					break;
				case R.id.tv_recommendmodify_isvedio:
					// The chip is visible only when the item has a first tag, so get(0) exists
					// here. The extras are the "id" and "name" that ChannelActivity reads.
					Intent it = new Intent(context, ChannelActivity.class);
					it.putExtra("id",list.get(getLayoutPosition()).getTags().get(0).getTag_id());
					it.putExtra("name",list.get(getLayoutPosition()).getTags().get(0).getTag_name());
					context.startActivity(it);
					break;
			}

		}
	}
}
