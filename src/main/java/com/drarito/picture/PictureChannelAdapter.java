/*
 * Shows picture posts in a list: each row has a title, a thumbnail with a badge for its kind, its
 * first tag, a time, and like, dislike, favourite and comment counts. getView binds a new or
 * recycled row through a holder, and that holder also handles the taps on its row, looking up the
 * row's current position when a tap happens. Taps open comment, share or viewer screens, or send
 * like, dislike and favourite requests through NetService. A successful reply updates both the
 * visible row and the backing entity, so later rebinds agree. One shared static listener fades in
 * each image URI only the first time it is displayed.
 */
package com.drarito.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.R;
import com.drarito.comment.CommentActivity;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.recommend.PictureActivity;
import com.drarito.recommend.PictureOneActivity;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.ShareActivity;
import com.drarito.recommend.TuJiEntity;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor casts its context to PictureChannelActivity, so this adapter can only be built
 * from that activity; any other context throws ClassCastException.
 */
public class PictureChannelAdapter extends BaseAdapter {
	/**
	 * One listener instance serves every adapter and every row, so its record of shown URIs is
	 * shared across them all.
	 */
	private static SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Public and also returned by getList, so callers can change it directly; click handlers and
	 * network callbacks index it by a holder's position, so that index must still be valid when
	 * they run.
	 */
	public List<RecinmmendEitiy> list = null;
	private LayoutInflater layout = null;
	private PictureChannelActivity context;
	/**
	 * Holds the position of the row whose image was last tapped; it is written in onClick and not
	 * read anywhere in this file.
	 */
	public int itemposition = 0;

	public PictureChannelAdapter(Context context) {
		this.list = new ArrayList<RecinmmendEitiy>();
		this.layout = LayoutInflater.from(context);
		this.context = (PictureChannelActivity) context;
	}

	public List<RecinmmendEitiy> getList() {
		return list;
	}

	/**
	 * Appends rather than replaces, so clearList must come first to swap content; nothing here
	 * calls notifyDataSetChanged, so the caller has to do that for the view to refresh.
	 */
	public void setList(List<RecinmmendEitiy> list) {
		this.list.addAll(list);
	}

	public void clearList() {
		this.list.clear();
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
		// The position doubles as the id, so ids shift whenever items are appended or cleared.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		if (convertView == null) {
			convertView = layout.inflate(R.layout.pictureadapter_layout, null);
			// The holder registers itself as the click listener on its row's views once, at
			// inflation; it is reused for whatever rows this view later shows.
			holder = new viewHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// Must run on every bind: a recycled holder still carries the position of the row it last
		// showed, and all of its click handlers read this field.
		holder.positions = position;
		holder.tv_pictureadapter_layout_title.setText(list.get(position)
				.getSubject() + "");
		// Video items get this marker string as their image tag; video has no case below, so the
		// default branch keeps that tag.
		if (list.get(position).getType().equals("video")) {
			// 给图片加Tag，用于识别
			holder.img_pictureadapterlayout.setTag("drarito"
					+ list.get(position).getVid() + "o" + position);
		}
		// 项的样式，动图或者长或者普通
		switch (list.get(position).getType()) {
		// gif, pic, tuji and longpic each store the URL as the image tag before loading, so the
		// tag names the picture the row last asked for; pic uses getLink and the other three use
		// getImg. A String switch throws NullPointerException if getType returns null.
		case "gif":
			holder.img_pictureadapterlayout_pictype
					.setImageResource(R.drawable.new_pictrue_gif);
			holder.img_pictureadapterlayout.setTag(list.get(position).getImg());
			ImageLoadingUtil.loadingImg(holder.img_pictureadapterlayout,
					holder.img_pictureadapterlayout.getTag().toString(),
					animateFirstListener);
			break;
		case "pic":
			holder.img_pictureadapterlayout_pictype.setImageDrawable(null);
			holder.img_pictureadapterlayout.setTag(list.get(position).getLink());
			ImageLoadingUtil.loadingImg(holder.img_pictureadapterlayout,
					holder.img_pictureadapterlayout.getTag().toString(),
					animateFirstListener);
			break;
		case "tuji":
			holder.img_pictureadapterlayout_pictype.setImageDrawable(null);
			holder.img_pictureadapterlayout.setTag(list.get(position).getImg());
			ImageLoadingUtil.loadingImg(holder.img_pictureadapterlayout,
					holder.img_pictureadapterlayout.getTag().toString(),
					animateFirstListener);
			break;
		case "longpic":
			holder.img_pictureadapterlayout_pictype
					.setImageResource(R.drawable.new_pictrue_long);
			holder.img_pictureadapterlayout.setTag(list.get(position).getImg());
			ImageLoadingUtil.loadingImg(holder.img_pictureadapterlayout,
					holder.img_pictureadapterlayout.getTag().toString(),
					animateFirstListener);
			break;

		default:
			// No badge; the picture is loaded without touching the tag, so a recycled row shows
			// neither the earlier item's picture nor its badge.
			holder.img_pictureadapterlayout_pictype.setImageDrawable(null);
			ImageLoadingUtil.loadingImg(holder.img_pictureadapterlayout,
					list.get(position).getImg(), animateFirstListener);
			break;
		}
		// 标签

		if (!list.get(position).getTags().isEmpty()) {
			// Only the first tag is shown, prefixed with #; the else branch clears any text a
			// recycled row may still hold.
			holder.tv_pictureadapter_layout_type.setText("#"
					+ list.get(position).getTags().get(0).getTag_name());
		} else {
			holder.tv_pictureadapter_layout_type.setText("");
		}
		holder.tv_pictureadapterlayout_time.setText(list.get(position)
				.getDateline());// 时间
		holder.tv_pictureadapterlayout_like.setText(list.get(position)
				.getLike());// 喜欢
		// 喜欢
		if ("1".equals(list.get(position).getIs_like())) {
			// Like, dislike and favourite each pick a pink or a grey colour and icon from a "1"
			// flag; any other value, null included, counts as not set, because the constant is the
			// receiver of equals.
			holder.tv_pictureadapterlayout_like.setTextColor(Color
					.parseColor("#f68d91"));
			Drawable drawable1 = ContextCompat
					.getDrawable(context, R.drawable.new_zan_fen);
			// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
			// icon would have zero size; every icon swap in this file follows the same steps.
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			holder.tv_pictureadapterlayout_like.setCompoundDrawables(
					drawable1, null, null, null);
		} else {
			// 换颜色 还原为不鲜艳
			holder.tv_pictureadapterlayout_like.setTextColor(Color
					.parseColor("#a7ada5"));

			Drawable drawable = ContextCompat.getDrawable(context,
					R.drawable.new_zan_hui);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());

			holder.tv_pictureadapterlayout_like.setCompoundDrawables(
					drawable, null, null, null);
		}
		// 不喜欢
		holder.tv_pictureadapterlayout_dislike.setText(list.get(position)
				.getUnlike());// 不喜欢
		if ("1".equals(list.get(position).getIs_unlike())) {
			holder.tv_pictureadapterlayout_dislike.setTextColor(Color
					.parseColor("#f68d91"));
			Drawable drawable1 = ContextCompat
					.getDrawable(context, R.drawable.new_cai_fen);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			holder.tv_pictureadapterlayout_dislike.setCompoundDrawables(
					drawable1, null, null, null);
		} else {
			holder.tv_pictureadapterlayout_dislike.setTextColor(Color
					.parseColor("#a7ada5"));
			Drawable drawable = ContextCompat.getDrawable(context,
					R.drawable.new_cai_hui);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tv_pictureadapterlayout_dislike.setCompoundDrawables(
					drawable, null, null, null);
		}
		// 收藏
		holder.tv_pictureadapterlayout_collection.setText(list.get(position)
				.getFavnum() + "");// 收藏
		// 判断是否收藏了
		if ("1".equals(list.get(position).getIs_fav())) {
			holder.tv_pictureadapterlayout_collection.setTextColor(Color
					.parseColor("#f68d91"));
			Drawable drawable2 = ContextCompat.getDrawable(context,
					R.drawable.new_collection_fen);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
					drawable2.getMinimumHeight());
			holder.tv_pictureadapterlayout_collection.setCompoundDrawables(
					drawable2, null, null, null);
		} else {
			holder.tv_pictureadapterlayout_collection.setTextColor(Color
					.parseColor("#a7ada5"));
			Drawable drawable2 = ContextCompat.getDrawable(context,
					R.drawable.new_collection_hui);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
					drawable2.getMinimumHeight());
			holder.tv_pictureadapterlayout_collection.setCompoundDrawables(
					drawable2, null, null, null);
		}
		// 评论
		holder.tv_pictureadapterlayout_comment.setText(list.get(position)
				.getReplynum());// 评论
		return convertView;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Gains one entry per distinct URI and is never cleared here; contains scans the linked
		 * list from the start.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of a URI fades in over 500 ms and records that URI; a
				// later load of the same URI, such as after scrolling back, sets the bitmap at
				// once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

	/**
	 * An inner class, so it reaches the adapter's list, context and itemposition directly; there
	 * is one per inflated row, bound to the position getView last gave it.
	 */
	class viewHolder implements View.OnClickListener {
		private int positions = 0;
		private TextView tv_pictureadapter_layout_title;
		private ImageView img_pictureadapterlayout;
		private ImageView img_pictureadapterlayout_pictype;
		private TextView tv_pictureadapter_layout_type;
		private TextView tv_pictureadapterlayout_time;
		private TextView tv_pictureadapterlayout_like;
		private TextView tv_pictureadapterlayout_dislike;
		private TextView tv_pictureadapterlayout_collection;
		private TextView tv_pictureadapterlayout_comment;
		private TextView tv_pictureadapterlayout_shared;
		private LinearLayout l_pictureadapter_all;

		public viewHolder(View v, int position) {
			tv_pictureadapter_layout_title = (TextView) v
					.findViewById(R.id.tv_pictureadapter_layout_title);
			img_pictureadapterlayout = (ImageView) v
					.findViewById(R.id.img_pictureadapterlayout);
			img_pictureadapterlayout.setOnClickListener(this);
			img_pictureadapterlayout_pictype = (ImageView) v
					.findViewById(R.id.img_pictureadapterlayout_pictype);
			tv_pictureadapter_layout_type = (TextView) v
					.findViewById(R.id.tv_pictureadapter_layout_type);
			tv_pictureadapterlayout_time = (TextView) v
					.findViewById(R.id.tv_pictureadapterlayout_time);
			tv_pictureadapterlayout_like = (TextView) v
					.findViewById(R.id.tv_pictureadapterlayout_like);
			tv_pictureadapterlayout_like.setOnClickListener(this);
			tv_pictureadapterlayout_dislike = (TextView) v
					.findViewById(R.id.tv_pictureadapterlayout_dislike);
			tv_pictureadapterlayout_dislike.setOnClickListener(this);
			tv_pictureadapterlayout_collection = (TextView) v
					.findViewById(R.id.tv_pictureadapterlayout_collection);
			tv_pictureadapterlayout_collection.setOnClickListener(this);
			tv_pictureadapterlayout_comment = (TextView) v
					.findViewById(R.id.tv_pictureadapterlayout_comment);
			tv_pictureadapterlayout_comment.setOnClickListener(this);
			tv_pictureadapterlayout_shared = (TextView) v
					.findViewById(R.id.tv_pictureadapterlayout_shared);
			tv_pictureadapterlayout_shared.setOnClickListener(this);
			l_pictureadapter_all = (LinearLayout) v
					.findViewById(R.id.l_pictureadapter_all);
			l_pictureadapter_all.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// Each branch reads list.get(positions) when the tap happens, so it acts on the item
			// the row shows now, not the one it was created for.
			switch (v.getId()) {
			// A tap on the whole row and a tap on the comment count both open the comment screen
			// with the item and its position.
			case R.id.l_pictureadapter_all:// 评论
				CommentActivity.launch(context, list.get(positions), positions);
				break;
			case R.id.img_pictureadapterlayout:// 图片被点击
				itemposition = positions;
				setonClik(img_pictureadapterlayout, list.get(positions),
						positions);
				break;
			case R.id.tv_pictureadapterlayout_like:// 喜欢
				// Like and dislike are sent only when their flag is not already "1"; once set, a
				// tap just shows a toast.
				if ("1".equals(list.get(positions).getIs_like())) {
					ToastView.toast("您已经操作过了");
				} else {
					zan(tv_pictureadapterlayout_like, "list", UserCenter
							.getIns().getUserId() + "", list.get(positions)
							.getBlogid()
							+ "", "1");
				}
				break;
			case R.id.tv_pictureadapterlayout_dislike:// 不喜欢
				if ("1".equals(list.get(positions).getIs_unlike())) {
					ToastView.toast("您已经操作过了");
				} else {
					// Under type "list", click "1" means like and "0" means dislike.
					zan(tv_pictureadapterlayout_dislike, "list", UserCenter
							.getIns().getUserId() + "", list.get(positions)
							.getBlogid()
							+ "", "0");
				}
				break;
			case R.id.tv_pictureadapterlayout_collection:// 收藏
				// Favourite toggles: the current flag decides whether the request adds ("1") or
				// removes ("0") it.
				if ("1".equals(list.get(positions).getIs_fav())) {
					zan(tv_pictureadapterlayout_collection, "fav", UserCenter
							.getIns().getUserId() + "", list.get(positions)
							.getBlogid()
							+ "", "0");
				} else {
					zan(tv_pictureadapterlayout_collection, "fav", UserCenter
							.getIns().getUserId() + "", list.get(positions)
							.getBlogid()
							+ "", "1");
				}
				break;
			case R.id.tv_pictureadapterlayout_comment:// 评论
				CommentActivity.launch(context, list.get(positions), positions);
				break;
			case R.id.tv_pictureadapterlayout_shared:// 分享
				ShareActivity.launch(context, list.get(positions));
				break;

			default:
				break;
			}
		}

		// 点击图片，按类型打开对应页面
		@SuppressLint("NewApi")
		public void setonClik(View view, RecinmmendEitiy recommend, int position) {
			// Any type other than these four, such as video, opens nothing.
			if (recommend != null) {
				if (recommend.getType().equals("pic")) {
					Intent it = new Intent(context, PhotoPlayActivity.class);
					// pic and gif both pass the item's link to their player screens; for gif this
					// differs from the img URL shown in the list.
					it.putExtra("url", recommend.getLink());
					context.startActivity(it);
				} else if (recommend.getType().equals("longpic")) {
					PictureOneActivity.launch(context, recommend.getLink(), 1);
				} else if (recommend.getType().equals("gif")) {
					Intent it = new Intent(context, GifPlayActivity.class);
					it.putExtra("url", recommend.getLink());
					context.startActivity(it);
				} else if (recommend.getType().equals("tuji")) {
					gettuji(recommend.getBlogid());
				}
			}
		}

		// 加载图集并打开
		public void gettuji(int blogid) {
			// The waiting dialog is closed in both callbacks, and on success only after the parse
			// attempt, so it goes away whether or not parsing throws.
			DialogTools.showWaittingDialog(context);
			NetService.getIns().tuji(blogid, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						Gson gson = new Gson();
						// This local list hides the adapter's list inside the callback. The body
						// is expected to be a JSON array of entries; malformed JSON, or an empty
						// body that makes Gson return null, ends in the catch with a server-error
						// toast.
						List<TuJiEntity> list = gson.fromJson(t.toString(),
								new TypeToken<List<TuJiEntity>>() {
								}.getType());
						// An empty album opens nothing and shows no message.
						if (list.size() > 0) {
							ArrayList<String> urls = new ArrayList<String>();
							ArrayList<String> names = new ArrayList<String>();
							for (TuJiEntity tuji : list) {
								urls.add(tuji.getImg());
								names.add(tuji.getExplain());
							}

							// urls and names run in parallel, with index i of each taken from the
							// same entry; the viewer opens at index 0.
							PictureActivity.launch(context, urls, names, 0);
						}
					} catch (Exception e) {
						ToastView.toast("服务器异常");
					}
					DialogTools.closeWaittingDialog();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastView.toast("网络加载失败");
					DialogTools.closeWaittingDialog();
				}
			});
		}

		// 点赞和或者是不喜欢，还有收藏
		public void zan(final TextView view, final String type, String uid,
				String oid, final String click) {
			// Checks the current user id, not the uid argument; an id below 1 opens the login
			// screen instead of sending the request.
			if (UserCenter.getIns().getUserId() < 1) {
				LoginActivity.launch(context);
				ToastView.toast("请先登陆");
			} else {
				NetService.getIns().getLikeOrCollection(type,uid, oid, click,
						new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								// Only code "200" changes the row; any other code shows the
								// already-done toast.
								if ("200".equals(getResult(t).getCode())) {
									// "list" covers like and dislike, while "fav" covers adding
									// and removing a favourite.
									if (type.equals("list")) {
										if (click.equals("1")) {
											// 喜欢的时候
											view.setText(Integer.parseInt(view
													.getText().toString()) + 1 + "");
											// Written back to the model, so a rebind shows it
											// and a second tap sends nothing.
											list.get(positions).setIs_like("1");
											// The new count is read back from the view after the
											// increment: a shown "12" becomes "13", and that
											// string is stored on the entity.
											list.get(positions).setLike(view.getText().toString());
											view.setTextColor(Color
													.parseColor("#f68d91"));
											Drawable drawable = ContextCompat.getDrawable(
													context,
													R.drawable.new_zan_fen);
											drawable.setBounds(
													0,
													0,
													drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											view.setCompoundDrawables(drawable,
													null, null, null);
										} else {
											// 不喜欢的时候
											view.setText(Integer.parseInt(view
													.getText().toString()) + 1 + "");
											// Mirrors the like branch on the unlike fields. The
											// view text must hold a plain integer, or parseInt
											// throws.
											list.get(positions).setIs_unlike("1");
											list.get(positions).setUnlike(view.getText().toString());
											view.setTextColor(Color
													.parseColor("#f68d91"));
											Drawable drawable = ContextCompat
													.getDrawable(
															context,
															R.drawable.new_cai_fen);
											drawable.setBounds(
													0,
													0,
													drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											view.setCompoundDrawables(drawable,
													null, null, null);
										}
									} else if (type.equals("fav")) {
										if (click.equals("1")) {
											// Stores the new state and count on the model so the
											// next tap on this row sends the opposite request.
											list.get(positions).setIs_fav("1");
											// 如果是收藏
											view.setText(Integer.parseInt(view
													.getText().toString()) + 1 + "");
											// Same read-back as for likes: the incremented text on
											// the view becomes the stored favourite count.
											list.get(positions).setFavnum(view.getText().toString());
											view.setTextColor(Color
													.parseColor("#f68d91"));
											Drawable drawable = ContextCompat
													.getDrawable(
															context,
															R.drawable.new_collection_fen);
											drawable.setBounds(
													0,
													0,
													drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											view.setCompoundDrawables(drawable,
													null, null, null);
										} else {
											// Removing a favourite lowers the shown count by one,
											// for example "5" becomes "4", and stores both the
											// cleared flag and the new count.
											list.get(positions).setIs_fav("0");
											// 如果是取消收藏
											view.setText(Integer.parseInt(view
													.getText().toString()) - 1 + "");
											list.get(positions).setFavnum(view.getText().toString());
											view.setTextColor(Color
													.parseColor("#a7ada5"));
											Drawable drawable = ContextCompat
													.getDrawable(
															context,
															R.drawable.new_collection_hui);
											drawable.setBounds(
													0,
													0,
													drawable.getMinimumWidth(),
													drawable.getMinimumHeight());
											view.setCompoundDrawables(drawable,
													null, null, null);
										}
									}
								} else {
									// The view and the entity are left unchanged here.
									ToastView.toast("您已经操作过了");
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// On a network failure neither the view nor the entity changes, so
								// tapping again resends the same request.
								ToastView.toast("请稍候重试");
							}
						});
			}
		}

		/**
		 * Reads code, message and token in that order; if a key is missing, getString throws, the
		 * fields before it stay set and those after it stay unset. The Result is returned even
		 * then, so callers never get null.
		 */
		public Result getResult(String jsonText) {
			Result result = new Result();
			try {
				JSONObject json = new JSONObject(jsonText);
				result.setCode(json.getString("code"));
				result.setMessage(json.getString("message"));
				result.setToken(json.getString("token"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

}
