/*
 * Shows each comment as a row with its avatar, author, time, text and like count, plus a nested
 * list of replies. Rows come from the list filled by AddList. Each row keeps its own child reply
 * adapter and its expanded state in maps keyed by row position, so clearData must reset those maps
 * along with the list. Tapping a row or a reply calls back into CommentActivity.replyWho with that
 * item's cid and author. Tapping the like count posts a like through NetService, and on a "200"
 * reply the row's entity and view are updated in place.
 */
package com.drarito.comment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.weight.NestListView;
import com.drarito.weight.ToastView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentRecyclerAdapter extends RecyclerView.Adapter<CommentRecyclerAdapter.Myholder> {

	CommentEntity commententity;
	CommentActivity context;
	List<CommentEntity> commententitylist;
	/**
	 * Holds one reply adapter per row position, so when a recycled holder is bound to a position
	 * it gets back the same adapter it had there before.
	 */
	Map<Integer ,CommentChildAdater> mapAdatper=new HashMap<Integer, CommentChildAdater>();
	DisplayImageOptions options;
	// 判断“更多”点击了没有
	Map<Integer, Boolean> isOPen = new HashMap<Integer, Boolean>();

	public CommentRecyclerAdapter(
			CommentActivity context) {
		this.context = context;

		commententitylist = new ArrayList<CommentEntity>();
		options = ImageLoadingUtil.getImageOptions(R.drawable.avatar_defalut_icon_new);

	}

	@Override
	public int getItemCount() {
		return commententitylist.size();
	}

	/**
	 * Only appends to the list; the caller must notify the adapter before the new rows are drawn.
	 */
	public void AddList(List<CommentEntity> list) {

		commententitylist.addAll(list);
	}

	/**
	 * The two maps are keyed by position, so without clearing them a reloaded list would give new
	 * rows the old reply adapters and expanded states at the same positions.
	 */
	public void clearData() {
		commententitylist.clear();
		mapAdatper.clear();
		isOPen.clear();
	}

	@Override
	public void onBindViewHolder(Myholder holder, int position) {
		// This field is overwritten on every bind, so click handlers look up their entity by
		// getLayoutPosition instead of reading it.
		commententity = commententitylist.get(position);

		ImageLoadingUtil.loadingImg(holder.avaterIv_comment_item, commententity.getAvatar(), options);
		holder.UserNameTv.setText(commententity.getAuthor());
		holder.timeTv.setText(commententity.getDateline());
		holder.contentTv.setText(commententity.getMessage());
		// Appending "" turns the count into text, and LikeOrCollection later parses that text back
		// with Integer.parseInt to add one.
		holder.likeTv_comment_item.setText(commententity.getLike() + "");

		// An is_like of "1" means the user already liked this comment, so the count is drawn pink
		// with the filled icon; null or any other value gets the grey icon.
		if (commententity.getIs_like() != null
				&& commententity.getIs_like().equals("1")) {
			holder.likeTv_comment_item.setTextColor(Color.parseColor("#f68d91"));
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.new_zan_fen);
			// setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set
			// first or the icon has no size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.likeTv_comment_item.setCompoundDrawables(drawable, null, null, null);
		} else {
			holder.likeTv_comment_item.setTextColor(Color.parseColor("#a7ada5"));
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.new_zan_hui);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.likeTv_comment_item.setCompoundDrawables(drawable, null, null, null);
		}
		// Reuses this position's cached adapter; otherwise it creates one and stores it, so later
		// binds at this position find it.
		if(mapAdatper.containsKey(position))
		{
			holder.lv.setAdapter(mapAdatper.get(position));
		}else{
			CommentChildAdater adapter= new CommentChildAdater(context);
			mapAdatper.put(position, adapter);
			holder.lv.setAdapter(adapter);
		}

		// Reading the adapter back from the list view gives the same object in both branches
		// above.
		final CommentChildAdater ccaadapter  = (CommentChildAdater) holder.lv.getAdapter();
		ccaadapter.setlist(commententity.getReplycontent());

		// The "more" control appears only when there are more than three replies; for example,
		// four replies on a row not yet opened show it, and after a tap the rebind sets isOpen on
		// the child adapter and hides it.
		if (commententity.getReplycontent() != null && commententity.getReplycontent().size() > 3) {
			if (isOPen.containsKey(position) && isOPen.get(position)) {
				ccaadapter.isOpen = true;
				holder.moreTV.setVisibility(View.GONE);
				holder.moreView.setVisibility(View.GONE);
			} else {
				holder.moreTV.setVisibility(View.VISIBLE);
				holder.moreView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.moreTV.setVisibility(View.GONE);
			holder.moreView.setVisibility(View.GONE);
		}
		// Refreshes the nested list after setlist swapped in this row's replies.
		ccaadapter.notifyDataSetChanged();
		// The listener is rebuilt on every bind so it captures this row's adapter; the inner
		// position is the index of the reply in the nested list, not the row.
		holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Starts a reply aimed at the tapped reply, passing its cid and author.
				context.replyWho(ccaadapter.getList().get(position).getCid(),ccaadapter.getList().get(position).getAuthor());


			}
		});
	}

	@Override
	public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent but not attaching lets RecyclerView add the view itself while
		// the parent's layout params still apply.
		return new Myholder(LayoutInflater.from(parent.getContext()).inflate(
				R.layout.comment_item, parent, false));
	}


	/**
	 * Listeners are attached once here and resolve the row at click time through
	 * getLayoutPosition, so they stay correct after the holder is rebound.
	 */
	class Myholder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
		private ImageView avaterIv_comment_item;
		private TextView UserNameTv;
		private TextView timeTv, likeTv_comment_item;
		private TextView contentTv;
		private NestListView lv;
		private TextView moreTV;
		private View moreView;
		public Myholder(View itemView) {
			super(itemView);
			avaterIv_comment_item = (ImageView) itemView.findViewById(R.id.avaterIv_comment_item);
			UserNameTv = (TextView) itemView.findViewById(R.id.UserNameTv_comment_item);
			timeTv = (TextView) itemView.findViewById(R.id.timeTv_comment_item);
			likeTv_comment_item = (TextView) itemView.findViewById(R.id.likeTv_comment_item);
			contentTv = (TextView) itemView.findViewById(R.id.contentTv_comment_item);
			moreTV = (TextView) itemView.findViewById(R.id.moreTV_comment_item);
			moreView = itemView.findViewById(R.id.moreView_comment_item);
			lv = (NestListView) itemView.findViewById(R.id.lv_comment_item);
			moreTV.setOnClickListener(this);
			likeTv_comment_item.setOnClickListener(this);
			itemView.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					// Tapping anywhere else on the row starts a reply aimed at the top-level
					// comment.
					context.replyWho(commententitylist.get(getLayoutPosition()).getCid(), commententitylist.get(getLayoutPosition()).getAuthor());
				}
			}
					);
		}


		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.likeTv_comment_item:
				// A comment already marked "1" only shows a toast, and no request is sent.
				if ("1".equals(commententitylist.get(getLayoutPosition()).getIs_like())) {
					ToastView.toast("您已经操作过了");
				} else {
					// Sends type "comment", the current user id and this comment's cid, with click
					// "1" meaning a like.
					LikeOrCollection(getLayoutPosition(), likeTv_comment_item,
							"comment",
							String.valueOf(UserCenter.getIns().getUserId()),
							String.valueOf(commententitylist.get(getLayoutPosition()).getCid()),
							"1");
				}

				break;
			case R.id.moreTV_comment_item:
				// notifyDataSetChanged rebinds every row, so onBindViewHolder sees the flag, hides
				// the control and opens the child adapter.
				isOPen.put(getLayoutPosition(), true);
				notifyDataSetChanged();
				break;
			}
		}

		}

		// 点赞
		public void LikeOrCollection(final int position, final TextView view,
				final String type, final String uid, final String oid,final String click) {
			// A user id below 1 means nobody is logged in, so the login screen opens and no
			// request is made.
			if (UserCenter.getIns().getUserId() < 1) {
				LoginActivity.launch(context);
				ToastView.toast("请先登陆");
				return;
			}
			// position and view are captured at click time, and the callback updates that entity
			// and that view when the reply arrives.
			NetService.getIns().getLikeOrCollection(type, uid, oid, click,	new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Result result = getResult(t);
					Log.e("", t + "");
					// If the body fails to parse, getResult leaves the code unset, so this check
					// fails and the retry toast is shown.
					if ("200".equals(result.getCode())) {
						if (type.equals("comment")) {
							if(click.equals("1")){
								commententitylist.get(position).setIs_like("1");
								// Adds one to the number shown, for example "12" becomes "13", and
								// does not reload the row.
								view.setText((Integer.parseInt(view.getText()
										.toString()) + 1)
										+ "");
								view.setTextColor(Color.parseColor("#f68d91"));
								Drawable drawable = ContextCompat.getDrawable(context,
										R.drawable.new_zan_fen);
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth(),
										drawable.getMinimumHeight());
								view.setCompoundDrawables(drawable, null, null,
										null);
					
							}else{
								// Any click value other than "1" marks is_unlike, still adds one
								// to the same count view, and shows the other pink icon.
								commententitylist.get(position).setIs_unlike("1");
								view.setText((Integer.parseInt(view.getText()
										.toString()) + 1)
										+ "");
								view.setTextColor(Color.parseColor("#f68d91"));
								Drawable drawable = ContextCompat.getDrawable(context, 
										R.drawable.new_cai_fen);
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth(),
										drawable.getMinimumHeight());
								view.setCompoundDrawables(drawable, null, null,
										null);
							}
						}

					} else {
						ToastView.toast("请稍候重试");
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {

					super.onFailure(t, errorNo, strMsg);
					ToastView.toast("请稍候重试");
				}

			});
		}

		
	/**
	 * Fills code, message, token and then data, in that order; a JSONException stops at the first
	 * missing field, so a body without "token" returns a Result with only code and message set.
	 */
	public Result getResult(String jsonString) {
		Result result = new Result();
		JSONObject j1;
		try {
			j1 = new JSONObject(jsonString);
			result.setCode(j1.getString("code"));
			result.setMessage(j1.getString("message"));
			result.setToken(j1.getString("token"));
			JSONArray dataArray = j1.getJSONArray("data");
			result.setData(dataArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
