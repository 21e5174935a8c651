/*
 * Feeds search results into a list: each row shows a title, a time and source line, an optional
 * description, like, unlike and reply counts, and a thumbnail whose badges depend on the item's
 * type string. Taps on the title, time or thumbnail go through setonClik. That method either plays
 * a video in the hosting activity's shared player, placed over the row, or stops that player and
 * opens a picture, web or gallery screen; galleries are first fetched by gettuji. Like and unlike
 * taps post to the network service and, on an "ok" reply, raise the local count and redraw. The
 * adapter reads the activity's videoViewTv and abLayout fields directly.
 */
package com.drarito.serach;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.comment.CommentActivity;
import com.drarito.net.NetService;
import com.drarito.recommend.PictureActivity;
import com.drarito.recommend.PictureOneActivity;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.RecommendActivity;
import com.drarito.recommend.ShareActivity;
import com.drarito.recommend.TuJiEntity;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.util.ULog;
import com.drarito.web.WebViewActivity;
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

public class SerachAdapter extends BaseAdapter {
	/**
	 * Hosting activity, used as the Context for inflating and launching screens and for its
	 * videoViewTv player and abLayout container.
	 */
	private SerachActivity mContext;
	/**
	 * Backing list that getCount and getView index into; it is public and can be replaced
	 * wholesale by setlist.
	 */
	public List<RecinmmendEitiy> list = null;
	private LayoutInflater inflater = null;
	public List<RecinmmendEitiy> t_list = null;

	public SerachAdapter(SerachActivity mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		list = new ArrayList<RecinmmendEitiy>();
	}

	/**
	 * Appends to the current list and redraws; a null argument is ignored.
	 */
	public void addlist(List<RecinmmendEitiy> list) {
		if (list != null) {
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Stores the caller's list reference itself, so later changes the caller makes to that list
	 * show up here. Unlike addlist, it does not check for null.
	 */
	public void setlist(List<RecinmmendEitiy> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public List<RecinmmendEitiy> getList() {
		return list;
	}

	/**
	 * Clears whichever list is currently held, which after setlist is the caller's own list.
	 */
	public void removeAllData() {
		list.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the entity; the entity itself is available
		// through getList().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Static, so every adapter instance shares one listener and its record of already-shown URLs.
	 */
	private static SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		holder h;
		// View-holder pattern: a row is inflated once and its children are cached in the tag. A
		// recycled row keeps its old visibility, tags and listeners, so everything below is set
		// again for every position.
		if (convertView == null) {
			h = new holder();
			convertView = inflater.inflate(R.layout.recommend_item, null);
			h.picIv = (ImageView) convertView.findViewById(R.id.picIv);
			h.startPlay = (ImageView) convertView.findViewById(R.id.startPlay);
			h.lookPic = (ImageView) convertView.findViewById(R.id.lookPic);

			h.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			h.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			h.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			h.likeTv = (TextView) convertView.findViewById(R.id.likeTv);
			h.dislikeTv = (TextView) convertView.findViewById(R.id.dislikeTv);
			h.replayTv = (TextView) convertView.findViewById(R.id.replayTv);
			h.moreIv = (ImageView) convertView.findViewById(R.id.moreIv);
			convertView.setTag(h);
		} else {
			h = (holder) convertView.getTag();
		}
		final RecinmmendEitiy recommend = list.get(postion);
		h.titleTv.setText(recommend.getSubject());
		h.likeTv.setText(recommend.getLike() + "");
		h.dislikeTv.setText(recommend.getUnlike() + "");
		h.replayTv.setText(recommend.getReplynum() + "");
		h.timeTv.setText(recommend.getDateline() + "  " + recommend.getSource());

		if (!TextUtils.isEmpty(recommend.getDescription())) {
			h.contentTv.setVisibility(View.VISIBLE);
			h.contentTv.setText(recommend.getDescription());
		} else {
			h.contentTv.setVisibility(View.GONE);
		}

		h.picIv.setTag(postion + "drarito" + recommend.getVid());
		// The keyed tag is reset to "other" on every bind, because a recycled row could still
		// carry "video". The image listener reads it later to pick the row height.
		h.picIv.setTag(R.dimen.activity_horizontal_margin, "other");

		// Item type selects the badges. "video" shows the play icon and sets the video tag; "pic",
		// "gif" and "tuji" show the badge with their icon plus the second badge. "sound", "duanzi"
		// and "link" hide the image. Any other type shows the image with no badges.
		if (recommend.getType().equals("video")) {
			h.picIv.setTag(R.dimen.activity_horizontal_margin, "video");
			h.startPlay.setVisibility(View.VISIBLE);
			h.lookPic.setVisibility(View.GONE);
			h.startPlay.setImageResource(R.drawable.video_play_icon);
			h.picIv.setVisibility(View.VISIBLE);
		} else if (recommend.getType().equals("pic")) {
			h.startPlay.setVisibility(View.VISIBLE);
			h.lookPic.setVisibility(View.VISIBLE);
			h.startPlay.setImageResource(R.drawable.recommend_pic_icon);
			h.picIv.setVisibility(View.VISIBLE);
		} else if (recommend.getType().equals("sound")) {
			h.startPlay.setVisibility(View.GONE);
			h.lookPic.setVisibility(View.GONE);
			h.picIv.setVisibility(View.GONE);
		} else if (recommend.getType().equals("duanzi")) {
			h.startPlay.setVisibility(View.GONE);
			h.lookPic.setVisibility(View.GONE);
			h.picIv.setVisibility(View.GONE);
		} else if (recommend.getType().equals("link")) {
			h.startPlay.setVisibility(View.GONE);
			h.lookPic.setVisibility(View.GONE);
			h.picIv.setVisibility(View.GONE);
		} else if (recommend.getType().equals("gif")) {
			h.startPlay.setVisibility(View.VISIBLE);
			h.lookPic.setVisibility(View.VISIBLE);
			h.startPlay.setImageResource(R.drawable.recommend_gif_icon);
			h.picIv.setVisibility(View.VISIBLE);
		} else if (recommend.getType().equals("tuji")) {
			h.startPlay.setVisibility(View.VISIBLE);
			h.lookPic.setVisibility(View.VISIBLE);
			h.startPlay.setImageResource(R.drawable.recommend_pic_icon);
			h.picIv.setVisibility(View.VISIBLE);
		} else {
			h.startPlay.setVisibility(View.GONE);
			h.lookPic.setVisibility(View.GONE);
			h.picIv.setVisibility(View.VISIBLE);
		}
		// Called for every type, including those whose image view was just hidden.
		ImageLoadingUtil.loadingImg(h.picIv, recommend.getImg(), animateFirstListener);

		h.moreIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareActivity.launch(mContext, recommend);
			}
		});

		// Title, time and picture all go through setonClik. The tapped view is passed along so
		// that a video plays only when the tap was on the ImageView.
		h.titleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setonClik(v, recommend, postion);
			}
		});

		h.timeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setonClik(v, recommend, postion);
			}
		});

		h.picIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setonClik(v, recommend, postion);
			}
		});

		h.replayTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentActivity.launch(mContext, recommend, postion);
			}
		});

		h.likeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// A user id below 1 is treated as not logged in, so the login screen opens and no
				// request is sent.
				if (UserCenter.getIns().getUserId() < 1) {
					LoginActivity.launch(mContext);
					ToastView.toast("请先登陆");
					return;
				}

				// The wait dialog opened here is closed in both onSuccess and onFailure.
				DialogTools.showWaittingDialog(mContext);
				NetService.getIns().onClik(UserCenter.getIns().getUserId(), recommend.getBlogid(), "like",
						new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								ULog.d("点赞：" + t);
								DialogTools.closeWaittingDialog();
								try {
									JSONObject result = new JSONObject(t);
									String msg = result.getString("msg");
									// The reply's "msg" field decides the outcome: "ok" counts the
									// vote, "already" reports a repeat vote, and anything else is
									// shown as a failure.
									if (TextUtils.equals("ok", msg)) {
										ToastView.toast("点赞成功");
										// The count is parsed as an integer and stored back as
										// text, so "12" becomes "13"; redrawing then shows the new
										// value. A count that is not numeric throws and ends in
										// the generic catch.
										recommend.setLike(Integer.valueOf(recommend.getLike()) + 1 + "");
										notifyDataSetChanged();
									} else if (TextUtils.equals("already", msg)) {
										ToastView.toast("您已经点过赞了！");
									} else {
										ToastView.toast("操作失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastView.toast("操作失败");
								} catch (Exception e) {
									ToastView.toast("服务器异常");
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								ToastView.toast("操作失败");
								DialogTools.closeWaittingDialog();
							}
						});

			}
		});

		h.dislikeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Same login check and flow as the like handler, but the request is sent with
				// "unlike".
				if (UserCenter.getIns().getUserId() < 1) {
					LoginActivity.launch(mContext);
					ToastView.toast("请先登陆");
					return;
				}

				DialogTools.showWaittingDialog(mContext);
				NetService.getIns().onClik(UserCenter.getIns().getUserId(), recommend.getBlogid(), "unlike",
						new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								ULog.d("点赞：" + t);
								DialogTools.closeWaittingDialog();
								try {
									JSONObject result = new JSONObject(t);
									String msg = result.getString("msg");
									if (TextUtils.equals("ok", msg)) {
										ToastView.toast("点踩成功");
										// Raises the unlike count the same way, for example "4"
										// becomes "5".
										recommend.setUnlike(Integer.valueOf(recommend.getUnlike()) + 1 + "");
										notifyDataSetChanged();
									} else if (TextUtils.equals("already", msg)) {
										ToastView.toast("您已经点过踩了！");
									} else {
										ToastView.toast("操作失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastView.toast("操作失败");
								} catch (Exception e) {
									ToastView.toast("服务器异常");
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								ToastView.toast("操作失败");
								DialogTools.closeWaittingDialog();
							}
						});

			}
		});
		return convertView;
	}

	@SuppressLint("NewApi")
	public void setonClik(View v, final RecinmmendEitiy recommend, int postion) {
		if (recommend == null)
			return;

		if (recommend.getType().equals("video")) {

			if (v instanceof ImageView) {

				// An empty vid stops here; the next line needs vid to be an integer string.
				if (TextUtils.isEmpty(recommend.getVid())) {
					return;
				}

				int vid = Integer.valueOf(recommend.getVid());
				// Only when the player's isNewStart(vid) returns true does the code stop other
				// playback and bind the player to this item and row position. Other playback
				// includes RecommendActivity's, when its static instance is set.
				if (mContext.videoViewTv.isNewStart(vid)) {

					if (RecommendActivity.instance != null) {
						RecommendActivity.instance.onStopVideo();
					}
					mContext.videoViewTv.stopAll();
					mContext.videoViewTv.bindData(vid, mContext, postion);

					// Place the player over the tapped item, relative to the layout
					int[] viewLocation = new int[2];
					int[] layoutLocation = new int[2];
					mContext.abLayout.getLocationOnScreen(layoutLocation);
					v.getLocationOnScreen(viewLocation);

					// The player is moved to the row's offset inside abLayout. For example, a row
					// top at screen y 900 with the layout at y 300 gives setY(600).
					mContext.videoViewTv.setY(viewLocation[1] - layoutLocation[1]);
				}
			}
		} else if (recommend.getType().equals("pic")) {
			// Each non-video branch stops the shared player before leaving for another screen.
			mContext.videoViewTv.stopAll();
			PictureOneActivity.launch(mContext, recommend.getLink(), 0);
		} else if (recommend.getType().equals("longpic")) {
			mContext.videoViewTv.stopAll();
			// The last argument is 1 for "longpic" and 0 for "pic" and "gif".
			PictureOneActivity.launch(mContext, recommend.getLink(), 1);
		} else if (recommend.getType().equals("link")) {
			mContext.videoViewTv.stopAll();
			WebViewActivity.launch(mContext, recommend.getLink());
		} else if (recommend.getType().equals("gif")) {
			ULog.d("动图:" + recommend.getImg());
			mContext.videoViewTv.stopAll();
			PictureOneActivity.launch(mContext, recommend.getLink(), 0);
		} else if (recommend.getType().equals("tuji")) {
			mContext.videoViewTv.stopAll();
			gettuji(recommend.getBlogid());
		}
	}

	/**
	 * Loads a gallery by blog id. The JSON array is parsed into TuJiEntity objects, and their
	 * image and explain values are copied into two parallel lists. PictureActivity then opens at
	 * index 0.
	 */
	public void gettuji(final int blogid) {
		DialogTools.showWaittingDialog(mContext);
		NetService.getIns().tuji(blogid, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ULog.d("图集：" + t);
				DialogTools.closeWaittingDialog();
				try {
					Gson gson = new Gson();
					List<TuJiEntity> list = gson.fromJson(t.toString(), new TypeToken<List<TuJiEntity>>() {
					}.getType());

					// An empty gallery opens nothing. A null parse result or a malformed body
					// throws, and the user sees the server-error toast.
					if (list.size() > 0) {
						ArrayList<String> urls = new ArrayList<String>();
						ArrayList<String> names = new ArrayList<String>();
						for (TuJiEntity tuji : list) {
							urls.add(tuji.getImg());
							names.add(tuji.getExplain());
						}
						PictureActivity.launch(mContext, urls, names, 0);
					}
				} catch (Exception e) {
					ToastView.toast("服务器异常");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastView.toast("网络加载失败");
				DialogTools.closeWaittingDialog();
			}
		});
	}

	/**
	 * Caches one row's child views, so findViewById runs only when a row is first inflated.
	 */
	class holder {
		ImageView picIv;
		ImageView lookPic;
		ImageView startPlay;

		TextView titleTv;
		TextView timeTv;
		TextView contentTv;
		TextView likeTv;
		TextView dislikeTv;
		TextView replayTv;
		ImageView moreIv;
	}

	/**
	 * 监听类
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URLs already faded in at least once, shared across threads and adapters; this code only
		 * ever adds to it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// An image fades in over 500 ms the first time its URL is shown; later loads of
				// the same URL set the bitmap directly.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}

				// Reads the "video" or "other" tag that getView set on this image view.
				String t = (String) view.getTag(R.dimen.activity_horizontal_margin);

				final float w = loadedImage.getWidth();
				final float h = loadedImage.getHeight();
				// The target width is the screen width minus 10 dp, and the height keeps the
				// bitmap's aspect ratio. For example, a 600x400 bitmap with nw 1060 gives f =
				// 400*1060/600 ≈ 706.7.
				final int nw = SettingUtil.getDisplaywidthPixels() - SettingUtil.dip2px(10);
				float f = ((h * nw) / w);

				RelativeLayout.LayoutParams params;
				try {
					// Video rows get a fixed 200 dp height whatever the bitmap's shape.
					if (TextUtils.equals(t, "video")) {
						params = new RelativeLayout.LayoutParams(nw, SettingUtil.dip2px(200));
					} else {
						// The int cast truncates, so 706.7 becomes 706.
						params = new RelativeLayout.LayoutParams(nw, (int) f);
					}
					view.setLayoutParams(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
