/*
 * Adapter behind CommentActivity's comment list: each row shows one CommentEntity and embeds a
 * nested list of its replies, driven by a CommentChildAdater. Child adapters and the expanded flag
 * are held in two maps keyed by row position, so they survive view recycling. When a comment has
 * more than three replies, a "more" control marks the row expanded and redraws the list, and the
 * next bind sets the child adapter to show every reply. Tapping a row or a reply calls
 * CommentActivity.replyWho with that comment's cid and author. Tapping the like label runs
 * onclicklike, which sends the vote and raises the shown count on success.
 */
package com.drarito.comment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.net.NetService;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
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

public class CommentAdater extends BaseAdapter{
	public List<CommentEntity> list = null;
	private LayoutInflater inflater = null;
	private CommentActivity mContext;
	DisplayImageOptions options;
	/**
	 * One child adapter per row position, made on first display and then reused. Entries are kept
	 * across setlist and removeAllData, but getView resets each adapter's list on every bind.
	 */
	Map<Integer,CommentChildAdater> mapAdatper= new HashMap<Integer, CommentChildAdater>();
	/**
	 * Row positions whose replies have been expanded; a missing key reads as collapsed.
	 */
	Map<Integer,Boolean> isOPen= new HashMap<Integer, Boolean>();
	public CommentAdater(CommentActivity mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		list = new ArrayList<CommentEntity>();
		options = ImageLoadingUtil.getImageOptions(R.drawable.avatar_defalut_icon);
	}
	
	public void addlist(List<CommentEntity> tmplist){
		if (tmplist != null) {
			list.addAll(tmplist);
			notifyDataSetChanged();
		}
	}
	
	public void setlist(List<CommentEntity> tmplist){
		// Stores the caller's list itself, so later addlist and removeAllData change that same
		// list; a null list gives a count of 0.
		list = tmplist;
		notifyDataSetChanged();
	}
	
	public List<CommentEntity> getList(){
		return list;
	}
	
	public void removeAllData() {
		list.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the CommentEntity.
		return position;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		holder mholder = null;
		if (convertView == null) {
			mholder = new holder();
			convertView = inflater.inflate(R.layout.comment_item, null);
			mholder.avaterIv = (ImageView) convertView.findViewById(R.id.avaterIv_comment_item);
			mholder.UserNameTv = (TextView) convertView.findViewById(R.id.UserNameTv_comment_item);
			mholder.timeTv = (TextView) convertView.findViewById(R.id.timeTv_comment_item);
			mholder.likeTv = (TextView) convertView.findViewById(R.id.likeTv_comment_item);
			mholder.contentTv = (TextView) convertView.findViewById(R.id.contentTv_comment_item);
			mholder.moreTV = (TextView) convertView.findViewById(R.id.moreTV_comment_item);
			mholder.moreView = convertView.findViewById(R.id.moreView_comment_item);
			mholder.lv = (NestListView) convertView.findViewById(R.id.lv_comment_item);
			convertView.setTag(mholder);
		} else {
			mholder = (holder) convertView.getTag();
		}
		final CommentEntity comment = list.get(position);
		
		ImageLoadingUtil.loadingImg(mholder.avaterIv, comment.getAvatar(), options);
		mholder.UserNameTv.setText(comment.getAuthor());
		mholder.timeTv.setText(comment.getDateline());
		mholder.contentTv.setText(comment.getMessage());
		mholder.likeTv.setText(comment.getLike() + "");
		CommentChildAdater cca;
		// A recycled row view may still hold another position's child adapter, so the nested list
		// is always pointed back at this position's adapter.
		if (mapAdatper.containsKey(position)) {
			mholder.lv.setAdapter(mapAdatper.get(position));
		}else {
			cca = new CommentChildAdater(mContext);
			mapAdatper.put(position, cca);
			mholder.lv.setAdapter(cca);
		}
		cca = (CommentChildAdater) mholder.lv.getAdapter();
		cca.setlist(comment.getReplycontent());
		// Example: with 5 replies and the row not expanded, the child adapter shows 3 and "more"
		// is visible. After the tap, isOPen holds true for the row, the next bind sets cca.isOpen,
		// the child shows all 5, and "more" is hidden.
		if ((comment.getReplycontent() != null) && (comment.getReplycontent().size() > 3)) {
			if((isOPen.containsKey(position)) && (isOPen.get(position))){
				cca.isOpen = true;
				mholder.moreTV.setVisibility(View.GONE);
				mholder.moreView.setVisibility(View.GONE);
			}else {
				mholder.moreTV.setVisibility(View.VISIBLE);
				mholder.moreView.setVisibility(View.VISIBLE);
			}
		}else {
			mholder.moreTV.setVisibility(View.GONE);
			mholder.moreView.setVisibility(View.GONE);
		}
		cca.notifyDataSetChanged();
		mholder.moreTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only records the flag and redraws the whole list; the next getView for this
				// position applies it.
				isOPen.put(position, true);
				notifyDataSetChanged();
			}
		});
		
		// Final copy for the listener below. Its list is read when the click happens, so it
		// reflects the latest setlist.
		final CommentChildAdater cca2 = cca;
		mholder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 indexes the child's list directly, which holds because the child adapter
				// shows the first items of that list in order.
				mContext.replyWho(cca2.list.get(arg2).getCid(), cca2.list.get(arg2).getAuthor());
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mContext.replyWho(comment.getCid(), comment.getAuthor());
			}
		});
		mholder.likeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Always passes true, so this path only sends "like".
				onclicklike((TextView) arg0, comment.getCid(), true);
			}
		});
		
		return convertView;
	}

	/**
	 * Sends a like or unlike vote for comment cid. On an "ok" reply it raises the number in tv by
	 * one; "already" and any other reply only show a toast.
	 */
	public void onclicklike(final TextView tv,int cid,final boolean isLike) {
		// A logged-out user is sent to login, so nothing is sent for them.
		if (UserCenter.getIns().getUserId() < 1) {
			LoginActivity.launch(mContext);
			ToastView.toast("请先登陆");
			return;
		}
		String msg = "like";
		if (isLike) {
			msg = "like";
		}else {
			msg = "unlike";
		}
		DialogTools.showWaittingDialog(mContext);
		// The wait dialog is closed in both callbacks, so it never outlives the request.
		NetService.getIns().commentclick(UserCenter.getIns().getUserId(), cid, msg, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				DialogTools.closeWaittingDialog();
				JSONObject json;
				try {
					json = new JSONObject(t);
					String msg = json.getString("msg");
					if (TextUtils.equals("ok",msg)) {
						// Only a counted vote raises the count; a non-numeric label throws here.
						tv.setText((Integer.valueOf(tv.getText().toString()) +1) +"");
						if (isLike) {
							ToastView.toast("点赞成功");
						}else{
							ToastView.toast("点踩成功");
						}
					}else if(TextUtils.equals("already", msg)){
						if (isLike) {
							ToastView.toast("您已经点过赞了！");
						}else{
							ToastView.toast("您已经点过踩了！");
						}
					}else {
						ToastView.toast("操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastView.toast("操作失败");
				}catch (Exception e) {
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

	/**
	 * Row views cached on each convertView through setTag, so recycled rows skip findViewById.
	 */
	class holder {
		private ImageView avaterIv;
		private TextView UserNameTv;
		private TextView timeTv;
		private TextView likeTv;
		private TextView contentTv;
		private TextView moreTV;
		private View moreView;
		private NestListView lv;
	}
}
