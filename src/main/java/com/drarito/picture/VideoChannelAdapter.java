/*
 * Shows a list of recommendation entries as rows inside VideoChannelActivity and handles taps on
 * each row. getView fills a recycled row from the shared list, and each row's viewHolder keeps the
 * row position that was bound last. The holder's onClick routes each tap to one of these actions:
 * open the comment or share screen, play a video inline in the activity's player placed over the
 * row, open a picture viewer, fetch an image set, or send a like, dislike or favourite request.
 * After a request succeeds, both the row's counter text and the entity in the list are updated.
 * The constructor casts its context to VideoChannelActivity, so the adapter works only inside that
 * activity.
 */
package com.drarito.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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

public class VideoChannelAdapter  extends BaseAdapter{
	/**
	 * Kept as the concrete activity because setonClik reads its videoViewTv_videochannel and
	 * abLayout_videochannel fields directly.
	 */
	private VideoChannelActivity context;
	public List<RecinmmendEitiy> list = null;
	private LayoutInflater layout = null;
	/**
	 * Static, so a single listener and its memory of already shown URIs are shared by every
	 * instance of this adapter for the life of the process.
	 */
	private static SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Written when a row's image is tapped; nothing in this class reads it back.
	 */
	public int itemposition = 0;
	public List<RecinmmendEitiy> getList() {
		return list;
	}

	/**
	 * Appends to the current rows rather than replacing them, so call clearList first when the
	 * data should start over.
	 */
	public void setList(List<RecinmmendEitiy> list) {
		this.list.addAll(list);
	}

	public void clearList() {
		list.clear();
	}
	
	
	public VideoChannelAdapter(Context context) {
		list = new ArrayList<RecinmmendEitiy>();
		layout = LayoutInflater.from(context);
		// A context that is not a VideoChannelActivity throws ClassCastException here.
		this.context = (VideoChannelActivity)context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the view holder pattern: a holder is created and its click listeners attached only
		// when a new row view is inflated, and a recycled view brings its holder back through the
		// tag.
		viewHolder holder;
		if (convertView == null) {
			convertView = layout.inflate(R.layout.channeladapter_layout, null);
			holder = new viewHolder(convertView,position);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// A recycled view keeps the holder of whichever row used it first, so the position must be
		// refreshed on every bind. Without this, clicks would act on the older row.
		holder.positions = position;
		holder.tv_videoadapter_layout_title.setText(list.get(position).getSubject()+"");
		// The tag joins the vid, the letter "o" and the row position, so two rows with the same
		// vid still get different tags, e.g. vid "12" at row 3 gives "drarito12o3".
		holder.img_videoadapterlayout.setTag("drarito"+list.get(position).getVid()+"o"+position);
		// Only video rows load their thumbnail and clear the type icon here; other types leave
		// both image views untouched.
		switch (list.get(position).getType()) {
		case "video":
			ImageLoadingUtil.loadingImg(holder.img_videoadapterlayout,list.get(position).getImg(),animateFirstListener);
			holder.img_videoadapterlayout_pictype.setImageDrawable(null);
			break;
		
		default:
			break;
		}
	
		// Shows the first tag's name and reveals the marker view when the entry has any tags, and
		// hides the marker and clears the text when it has none.
		if(!list.get(position).getTags().isEmpty()){
			holder.tv_videoadapter_layout_jing.setVisibility(View.VISIBLE);
			holder.tv_videoadapter_layout_type.setText(list.get(position).getTags().get(0).getTag_name());
		}else{
			holder.tv_videoadapter_layout_jing.setVisibility(View.GONE);
			holder.tv_videoadapter_layout_type.setText("");
		}
		holder.tv_videoadapterlayout_time.setText(list.get(position).getDateline());
		holder.tv_videoadapterlayout_like.setText(list.get(position).getLike());
		// Each of the three counters follows the same rule: a flag of "1" selects the active color
		// and drawable, anything else selects the grey ones. setBounds is required because
		// setCompoundDrawables draws with the drawable's current bounds, and a freshly loaded
		// drawable has empty bounds.
		if("1".equals(list.get(position).getIs_like())){
			holder.tv_videoadapterlayout_like.setTextColor(Color.parseColor("#f68d91"));
			Drawable dra = ContextCompat.getDrawable(context, R.drawable.new_zan_fen);
			dra.setBounds(0,0,dra.getMinimumWidth(),dra.getMinimumHeight());
			holder.tv_videoadapterlayout_like.setCompoundDrawables(dra, null, null, null);
		}else{
			holder.tv_videoadapterlayout_like.setTextColor(Color.parseColor("#a7ada5"));
			Drawable dra = ContextCompat.getDrawable(context, R.drawable.new_zan_hui);
			dra.setBounds(0,0,dra.getMinimumWidth(),dra.getMinimumHeight());
			holder.tv_videoadapterlayout_like.setCompoundDrawables(dra, null, null, null);
		}
		holder.tv_videoadapterlayout_dislike.setText(list.get(position).getUnlike());
		if("1".equals(list.get(position).getIs_unlike())){
			holder.tv_videoadapterlayout_dislike.setTextColor(Color.parseColor("#f68d91"));
			Drawable dra = ContextCompat.getDrawable(context, R.drawable.new_cai_fen);
			dra.setBounds(0,0,dra.getMinimumWidth(),dra.getMinimumHeight());
			holder.tv_videoadapterlayout_dislike.setCompoundDrawables(dra, null, null, null);
		}else{
			holder.tv_videoadapterlayout_dislike.setTextColor(Color.parseColor("#a7ada5"));	
			Drawable dra = ContextCompat.getDrawable(context, R.drawable.new_cai_hui);
			dra.setBounds(0,0,dra.getMinimumWidth(),dra.getMinimumHeight());
			holder.tv_videoadapterlayout_dislike.setCompoundDrawables(dra, null, null, null);
		}
		holder.tv_videoadapterlayout_collection.setText(list.get(position).getFavnum()+"");
		if( "1".equals(list.get(position).getIs_fav())){
			holder.tv_videoadapterlayout_collection.setTextColor(Color.parseColor("#f68d91"));
			Drawable dra = ContextCompat.getDrawable(context, R.drawable.new_collection_fen);
			dra.setBounds(0,0,dra.getMinimumWidth(),dra.getMinimumHeight());
			holder.tv_videoadapterlayout_collection.setCompoundDrawables(dra, null, null, null);
		}else{
			holder.tv_videoadapterlayout_collection.setTextColor(Color.parseColor("#a7ada5"));
			Drawable dra = ContextCompat.getDrawable(context, R.drawable.new_collection_hui);
			dra.setBounds(0,0,dra.getMinimumWidth(),dra.getMinimumHeight());
			holder.tv_videoadapterlayout_collection.setCompoundDrawables(dra, null, null, null);
		}
		holder.tv_videoadapterlayout_comment.setText(list.get(position).getReplynum());
		return convertView;
	}

	/**
	 * Fades a loaded image in (500 ms) only the first time its URI finishes loading. Later loads
	 * of the same URI, such as when a row is scrolled back into view, set the bitmap with no
	 * animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Synchronized because loading callbacks may arrive on different threads; entries are only
		 * ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}else{
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}
	/**
	 * A non-static inner class, so it reads the adapter's list, context and itemposition directly.
	 */
	class viewHolder implements View.OnClickListener{
		/**
		 * The row this holder was last bound to; getView sets it, and every click handler and
		 * network callback reads it.
		 */
		private int positions = 0;
		private TextView tv_videoadapter_layout_title;
		private ImageView img_videoadapterlayout;
		private TextView tv_videoadapter_layout_jing,tv_videoadapter_layout_type,tv_videoadapterlayout_time;
		private TextView  tv_videoadapterlayout_like,tv_videoadapterlayout_dislike,tv_videoadapterlayout_collection,
		tv_videoadapterlayout_comment,tv_videoadapterlayout_shared;
		private LinearLayout l_videoadapter_all;
		private ImageView img_videoadapterlayout_pictype;
		/**
		 * Routes taps on the whole row, the image, and the like, dislike, favourite, comment and
		 * share views to onClick.
		 */
		public viewHolder(View v,int position) {
			tv_videoadapter_layout_title = (TextView) v.findViewById(R.id.tv_videoadapter_layout_title);
			img_videoadapterlayout = (ImageView) v.findViewById(R.id.img_videoadapterlayout); img_videoadapterlayout.setOnClickListener(this);
			tv_videoadapter_layout_jing = (TextView) v.findViewById(R.id.tv_videoadapter_layout_jing);
			img_videoadapterlayout_pictype = (ImageView) v.findViewById(R.id.img_videoadapterlayout_pictype);
			tv_videoadapter_layout_type = (TextView) v.findViewById(R.id.tv_videoadapter_layout_type);
			tv_videoadapterlayout_time = (TextView) v.findViewById(R.id.tv_videoadapterlayout_time);
			tv_videoadapterlayout_like = (TextView) v.findViewById(R.id.tv_videoadapterlayout_like);tv_videoadapterlayout_like.setOnClickListener(this);
			tv_videoadapterlayout_dislike = (TextView) v.findViewById(R.id.tv_videoadapterlayout_dislike); tv_videoadapterlayout_dislike.setOnClickListener(this);
			tv_videoadapterlayout_collection = (TextView) v.findViewById(R.id.tv_videoadapterlayout_collection);  tv_videoadapterlayout_collection.setOnClickListener(this);
			tv_videoadapterlayout_comment = (TextView) v.findViewById(R.id.tv_videoadapterlayout_comment); tv_videoadapterlayout_comment.setOnClickListener(this);
			tv_videoadapterlayout_shared = (TextView) v.findViewById(R.id.tv_videoadapterlayout_shared); tv_videoadapterlayout_shared.setOnClickListener(this);
			l_videoadapter_all = (LinearLayout) v.findViewById(R.id.l_videoadapter_all);
			l_videoadapter_all.setOnClickListener(this);
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the row body or the comment count opens the same comment screen for this
			// entry.
			case R.id.l_videoadapter_all:
				CommentActivity.launch(context, list.get(positions),positions);
				break;
			case R.id.img_videoadapterlayout:
				itemposition = positions;
				setonClik(img_videoadapterlayout, list.get(positions), positions);
				break;
			case R.id.tv_videoadapterlayout_like:
				// Like and dislike only go one way: when the flag is already "1", a toast is shown
				// and no request is sent. Favourite toggles instead, sending click "0" when the
				// flag is "1" and "1" otherwise.
				if("1".equals(list.get(positions).getIs_like())){
					ToastView.toast("您已经操作过了");
				}else{
					// Like and dislike both use type "list" and differ only in click, "1" for like
					// and "0" for dislike; zan uses these same values to choose which field to
					// update.
					zan(tv_videoadapterlayout_like,"list",String.valueOf(UserCenter.getIns().getUserId()),String.valueOf(list.get(positions).getBlogid()),"1");
				}
				break;
			case R.id.tv_videoadapterlayout_dislike:
				if("1".equals(list.get(positions).getIs_unlike())){
					ToastView.toast("您已经操作过了");
				}else{
					zan(tv_videoadapterlayout_dislike,"list",String.valueOf(UserCenter.getIns().getUserId()),String.valueOf(list.get(positions).getBlogid()),"0");
				}
				break;
			case R.id.tv_videoadapterlayout_collection:
				if("1".equals(list.get(positions).getIs_fav())){
					zan(tv_videoadapterlayout_collection,"fav",String.valueOf(UserCenter.getIns().getUserId()),String.valueOf(list.get(positions).getBlogid()),"0"); //取消收藏
				}else{//收藏
					zan(tv_videoadapterlayout_collection,"fav",String.valueOf(UserCenter.getIns().getUserId()),String.valueOf(list.get(positions).getBlogid()),"1");
				}
				break;
			case R.id.tv_videoadapterlayout_comment:
				CommentActivity.launch(context, list.get(positions),positions);
				break;
			case R.id.tv_videoadapterlayout_shared:
				ShareActivity.launch(context, list.get(positions));
				break;
			}
		}

		
		/**
		 * For video, the vid must be a non-empty numeric string; an empty vid returns quietly, and
		 * a non-numeric one throws NumberFormatException from parseInt.
		 */
		@SuppressLint("NewApi") public void setonClik(View view, RecinmmendEitiy recommend,int position) {
		if( recommend!= null){
				if(recommend.getType().equals("video")){
					if(TextUtils.isEmpty(recommend.getVid())){
						return;
					}
					int vid = Integer.parseInt(recommend.getVid());
					// Only when the player's isNewStart accepts this vid is the player shown,
					// stopped, reset and bound to the new vid and row. Otherwise the tap changes
					// nothing.
					if(context.videoViewTv_videochannel.isNewStart(vid)){
						context.videoViewTv_videochannel.setIsvisibily(false);
						context.videoViewTv_videochannel.setVisibility(View.VISIBLE);
						context.videoViewTv_videochannel.stopAll();
						context.videoViewTv_videochannel.setHeightChange(0);
						context.videoViewTv_videochannel.bindData(vid, context,position);
						// Places the player over the tapped thumbnail in the layout's coordinates.
						// For example, an image whose top is at screen y 640, inside a layout
						// whose top is at 200, gives setY(440).
						int[] loack = new int[2];
						int[] loack2 = new int[2];
						context.abLayout_videochannel.getLocationOnScreen(loack2);
						view.getLocationOnScreen(loack);
						context.videoViewTv_videochannel.setY(loack[1]-loack2[1]);
					}
				}
				// pic and gif open the single-picture viewer with mode 0, longpic with mode 1, and
				// tuji first loads its image list. Other types, video included, start nothing
				// here.
				if (recommend.getType().equals("pic")) {
					PictureOneActivity.launch(context, recommend.getLink(),0);
				} else if (recommend.getType().equals("longpic")) {
					PictureOneActivity.launch(context, recommend.getLink(),1);
				} else if (recommend.getType().equals("gif")) {
					PictureOneActivity.launch(context, recommend.getLink(),0);
				} else if (recommend.getType().equals("tuji")) {
					gettuji(recommend.getBlogid());
				}
			}
	
	}
		/**
		 * Shows a waiting dialog before the request, and both callbacks close it. The response is
		 * parsed as a JSON array of TuJiEntity, split into image URL and caption lists in the same
		 * order, and opened in the gallery at index 0. An empty array opens nothing.
		 */
		public void gettuji(int blogid){
			DialogTools.showWaittingDialog(context);
	        NetService.getIns().tuji(blogid, new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
					Gson gson = new Gson();
					List<TuJiEntity> list = gson.fromJson(t.toString(),new TypeToken<List<TuJiEntity>>(){}.getType());
						if(list.size() > 0){
							ArrayList<String> urls = new ArrayList<String>();
							ArrayList<String> names = new ArrayList<String>();
							for(TuJiEntity tuji  :list){
								urls.add(tuji.getImg());
								names.add(tuji.getExplain());
							}
							PictureActivity.launch(context, urls,names,0);
						}
					} catch (Exception e) {
						ToastView.toast("服务器异常");
					}
					DialogTools.closeWaittingDialog();
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastView.toast("网络加载失败");
					DialogTools.closeWaittingDialog();
				}});
	    }
		/**
		 * A user id below 1 sends the user to the login screen with a toast and makes no request.
		 * Otherwise the server's reply decides the outcome: code "200" updates the tapped counter
		 * and the entity at positions, and any other code only shows a toast.
		 */
		public void zan(final TextView view,final String type,String uid,String oid,final String click){
			if(UserCenter.getIns().getUserId()<1){
				LoginActivity.launch(context);
				ToastView.toast("请先登陆");
			}else{
				NetService.getIns().getLikeOrCollection(type, uid, oid, click, new AjaxCallBack<String>(){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if("200".equals(getResult(t).getCode())){
							if(type.equals("list")){
								if(click.equals("1")){
									 // The new count comes from the text on screen, not from the
									 // entity. For example, "7" becomes "8", and that string is
									 // written back to the entity so a later rebind shows the same
									 // value. Text that is not a number throws
									 // NumberFormatException.
									 view.setText((Integer.parseInt(view.getText().toString())+1)+"");
									 list.get(positions).setIs_like("1");
									 list.get(positions).setLike(view.getText().toString());
									 view.setTextColor(Color.parseColor("#f68d91"));
									 Drawable dra = ContextCompat.getDrawable(context, R.drawable.new_zan_fen);
									 dra.setBounds(0,0,dra.getMinimumWidth(),dra.getMinimumHeight());
									 view.setCompoundDrawables(dra, null, null, null);
								}else{
									view.setText((Integer.parseInt(view.getText().toString())+1)+"");
									list.get(positions).setIs_unlike("1");
									list.get(positions).setUnlike(view.getText().toString());
									view.setTextColor(Color.parseColor("#f68d91"));
									Drawable dra = ContextCompat.getDrawable(context, R.drawable.new_cai_fen);
									dra.setBounds(0,0,dra.getMinimumWidth(),dra.getMinimumHeight());
									view.setCompoundDrawables(dra, null, null, null);
								}
							}else if(type.equals("fav")){
								// Adding a favourite increments the count and switches to the
								// active look. Removing one decrements it and switches back to
								// grey, so "5" becomes "4".
								if(click.equals("1")){
									// The new state and count are written back to the row data,
									// so a re-bind shows them.
									list.get(positions).setIs_fav("1");
									view.setText((Integer.parseInt(view.getText().toString())+1)+"");
									list.get(positions).setFavnum(view.getText().toString());
									view.setTextColor(Color.parseColor("#f68d91"));
									Drawable dra = ContextCompat.getDrawable(context, R.drawable.new_collection_fen);
									dra.setBounds(0,0,dra.getMinimumWidth(),dra.getMinimumHeight());
									view.setCompoundDrawables(dra, null, null, null);
								}else{
									list.get(positions).setIs_fav("0");
									view.setText((Integer.parseInt(view.getText().toString())-1)+"");
									list.get(positions).setFavnum(view.getText().toString());
									view.setTextColor(Color.parseColor("#a7ada5"));
									Drawable dra = ContextCompat.getDrawable(context, R.drawable.new_collection_hui);
									dra.setBounds(0,0,dra.getMinimumWidth(),dra.getMinimumHeight());
									view.setCompoundDrawables(dra, null, null, null);
								}
							}
						}else{
							ToastView.toast("您已经操作过了");
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastView.toast("请稍候重试");
					}
				});
			}
		}
		
		/**
		 * Reads code, message and token in that order. A missing key or invalid JSON stops the
		 * parse at that point: fields read before it keep their values, and the rest stay as a new
		 * Result has them. For example, a reply without "token" still has its code and message
		 * set.
		 */
		public Result getResult(String str) {
			Result result = new Result();
			try {
				JSONObject json = new JSONObject(str);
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
