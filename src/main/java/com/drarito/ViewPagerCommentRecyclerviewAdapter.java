/*
 * Shows a list of comments in a RecyclerView, each row with avatar, author, time, like count, text
 * and a nested list of replies. Each bound position gets its own reply adapter, kept in a map. A
 * second map holds a flag per position that records whether its long reply list was expanded. Both
 * maps are keyed by position, so clearData empties them together with the list. Tapping a row or a
 * reply hands its cid and author to the activity's replyWho, while tapping the like count posts a
 * like through NetService and raises the shown number when the server answers "ok".
 */
package com.drarito;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarito.comment.CommentChildAdater;
import com.drarito.comment.CommentEntity;
import com.drarito.net.NetService;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.util.ULog;
import com.drarito.weight.DialogTools;
import com.drarito.weight.NestListView;
import com.drarito.weight.ToastView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerCommentRecyclerviewAdapter extends
		RecyclerView.Adapter<ViewPagerCommentRecyclerviewAdapter.Myholder> {
	/**
	 * Owning activity; it receives reply targets and is the context for child adapters, the
	 * waiting dialog and the login screen.
	 */
	ViewPagerCommentActivity context;

	List<CommentEntity> commententitylist;
	/**
	 * Reply adapter per list position, created on first bind and reused afterwards, so a recycled
	 * row's nested list is switched back to the adapter of the position it now shows.
	 */
	Map<Integer, CommentChildAdater> mapAdatper = new HashMap<Integer, CommentChildAdater>();
	/**
	 * Positions whose more link was tapped; a position that is absent counts as collapsed.
	 */
	Map<Integer, Boolean> isOPen = new HashMap<Integer, Boolean>();
	/**
	 * Entry being bound, overwritten on every onBindViewHolder call.
	 */
	CommentEntity comment;
	DisplayImageOptions options;

	public ViewPagerCommentRecyclerviewAdapter(ViewPagerCommentActivity context) {
		this.context = context;
		commententitylist = new ArrayList<CommentEntity>();
		options = ImageLoadingUtil.getImageOptions(R.drawable.avatar_defalut_icon_new);
	}

	@Override
	public int getItemCount() {
		return commententitylist.size();
	}

	/**
	 * Only appends; nothing is notified here, so the new rows appear once the adapter is next
	 * refreshed.
	 */
	public void AddList(List<CommentEntity> list) {
		commententitylist.addAll(list);
	}

	/**
	 * Clears the comment list with the child adapters and expanded flags kept for its positions.
	 */
	public void clearData() {
		commententitylist.clear();
		mapAdatper.clear();
		isOPen.clear();
	}

	class Myholder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView avaterIv;
		TextView UserNameTv, timeTv, likeTv, contentTv, moreTV;
		View moreView;
		NestListView lv;

		public Myholder(View itemView) {
			super(itemView);
			avaterIv = (ImageView) itemView.findViewById(R.id.avaterIv_comment_item);
			UserNameTv = (TextView) itemView.findViewById(R.id.UserNameTv_comment_item);
			timeTv = (TextView) itemView.findViewById(R.id.timeTv_comment_item);
			likeTv = (TextView) itemView.findViewById(R.id.likeTv_comment_item);
			contentTv = (TextView) itemView.findViewById(R.id.contentTv_comment_item);
			moreTV = (TextView) itemView.findViewById(R.id.moreTV_comment_item);
			moreView = itemView.findViewById(R.id.moreView_comment_item);
			lv = (NestListView) itemView.findViewById(R.id.lv_comment_item);

			moreTV.setOnClickListener(this);
			likeTv.setOnClickListener(this);
			// A tap elsewhere on the row picks the top-level comment as the reply target, looked
			// up by the holder's current layout position.
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.replyWho(commententitylist.get(getLayoutPosition()).getCid(),
							commententitylist.get(getLayoutPosition()).getAuthor());
				}
			});

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.moreTV_comment_item:
				// Expansion is remembered by position, then every row is rebound so
				// onBindViewHolder can hide the link and open the child adapter.
				isOPen.put(this.getLayoutPosition(), true);
				ViewPagerCommentRecyclerviewAdapter.this.notifyDataSetChanged();
				break;
			case R.id.likeTv_comment_item:
				// This path always passes true, so the request is a like, never an unlike.
				onclicklike((TextView) v,commententitylist.get(getLayoutPosition()).getCid(),true);
				break;
			}
		}
	}

	@Override
	public void onBindViewHolder(Myholder holder, final int position) {

		comment = commententitylist.get(position);

		ImageLoadingUtil.loadingImg(holder.avaterIv,comment.getAvatar(),options);


		holder.UserNameTv.setText(comment.getAuthor());
		holder.timeTv.setText(comment.getDateline());
		holder.contentTv.setText(comment.getMessage());
		holder.likeTv.setText(comment.getLike()+"");

		// Example: binding position 2 a second time finds the adapter stored on the first bind and
		// reattaches it instead of making a new one.
		if (mapAdatper.containsKey(position)) {
			holder.lv.setAdapter(mapAdatper.get(position));
		} else {

			CommentChildAdater adapter = new CommentChildAdater(context);
			mapAdatper.put(position, adapter);
			holder.lv.setAdapter(adapter);
		}

		// Read back from the list view so that both branches above end with the same adapter.
		final CommentChildAdater ccaadapter = (CommentChildAdater) holder.lv.getAdapter();
		ccaadapter.setlist(comment.getReplycontent());

		// The more link only appears beyond three replies: with 4 replies and no flag it is shown,
		// with 3 it stays hidden.
		if (comment.getReplycontent() != null && comment.getReplycontent().size() > 3) {

			if (isOPen.containsKey(position) && isOPen.get(position)) {
				// Tells the child adapter to show every reply rather than its shortened list.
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
		// Refreshes the nested list after its data and its isOpen flag were changed above.
		ccaadapter.notifyDataSetChanged();
		holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				context.replyWho(ccaadapter.getList().get(position).getCid(),
						ccaadapter.getList().get(position).getAuthor());

			}
		});

	}

	@Override
	public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Myholder(LayoutInflater.from(parent.getContext()).inflate(
				R.layout.comment_item, parent, false));
	}
	/**
	 * Asks the server to record a like or unlike for comment cid and, on an "ok" reply, raises the
	 * number in tv by one; the count is read from the label text, so the entity's like value is
	 * left unchanged.
	 */
	public void onclicklike(final TextView tv,int cid,final boolean isLike){
		 // 点赞
		if(UserCenter.getIns().getUserId()<1){
			LoginActivity.launch(context);
			ToastView.toast("请先登陆");
		}else{
			String like = "unlike";
			if (isLike) {
				like = "like";
			}

			// The waiting dialog is closed in both callbacks before any parsing, so a reply that
			// can't be read still dismisses it.
			DialogTools.showWaittingDialog(context);

			NetService.getIns().commentclick(UserCenter.getIns().getUserId(), cid, like, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					ULog.d("点赞：" + t);
					DialogTools.closeWaittingDialog();
					try {
						JSONObject json = new JSONObject(t);
						String msg = json.getString("msg");
						if (TextUtils.equals("ok", msg)) {
							// Only a counted vote raises the count; a label that is not an
							// integer throws NumberFormatException here.
							int num1 = Integer.valueOf(tv.getText().toString());
							// Like and unlike both add one here, since they share this branch.
							tv.setText((num1 + 1) + "");
							if (isLike) {
								ToastView.toast("点赞成功");
							} else {
								ToastView.toast("点踩成功");
							}
						} else if (TextUtils.equals("already", msg)) {
							if (isLike) {
								ToastView.toast("您已经点过赞了！");
							} else {
								ToastView.toast("您已经点过踩了！");
							}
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
	
		

	}

}
