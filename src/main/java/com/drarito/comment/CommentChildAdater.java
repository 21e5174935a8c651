/*
 * Adapter for the replies nested under one comment row. It shows at most three replies unless
 * isOpen is set, and then shows all of them. CommentAdater owns one per row, passes in the replies
 * through setlist and sets isOpen when that row is expanded. Each reply row shows the avatar,
 * author and time, plus an "@name message" line built as HTML so the name appears in grey.
 */
package com.drarito.comment;

import android.app.Activity;
import android.text.Html;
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

public class CommentChildAdater extends BaseAdapter{
	public List<CommentChildEntity> list = null;
	private LayoutInflater inflater = null;
	private Activity mContext;
	DisplayImageOptions options;
	/**
	 * Public so CommentAdater can switch it on when its row is expanded.
	 */
	public boolean isOpen = false;
	public CommentChildAdater(Activity mContext) {
		list = new ArrayList<CommentChildEntity>();
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		options = ImageLoadingUtil.getImageOptions(R.drawable.avatar_defalut_icon_new);
	}
	

	public List<CommentChildEntity> getList(){
		return list;
	}
	
	public void setlist(List<CommentChildEntity> tmplist){
		list = tmplist;
		notifyDataSetChanged();
	}

	public int getCount() {
		if(list == null){
			return 0;
		}else{
			// Example: 5 replies give 3 while closed and 5 when open; 2 replies give 2 either way.
			if (list.size() > 3 && isOpen) {
				return list.size();
			}else if (list.size() > 3 && !isOpen) {
				return 3;
			}else {
				return list.size();
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the reply.
		return position;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		holder mholder = null;
		if (convertView == null) {
			mholder = new holder();
			convertView = inflater.inflate(R.layout.comment_child_item, null);
			mholder.avaterIv_child_item = (ImageView) convertView.findViewById(R.id.avaterIv_child_item);
			mholder.UserNameTv = (TextView) convertView.findViewById(R.id.UserNameTv_child_item);
			mholder.timeTv = (TextView) convertView.findViewById(R.id.timeTv_child_item);
			mholder.contentTv = (TextView) convertView.findViewById(R.id.contentTv_child_item);
			convertView.setTag(mholder);
		} else {
			mholder = (holder) convertView.getTag();
		}
		CommentChildEntity comment = list.get(arg0);
		
		ImageLoadingUtil.loadingImg(mholder.avaterIv_child_item, comment.getAvatar(), options);
		mholder.UserNameTv.setText(comment.getAuthor());
		mholder.timeTv.setText(comment.getDateline());
		// Html.fromHtml interprets any markup inside the reply name or message as well as the font
		// tag.
		mholder.contentTv.setText(Html.fromHtml("<font color='#B1B1B1'>@" + comment.getReplyname() + "</font>" + " " +comment.getMessage()));
		return convertView;
	}

	class holder {
		ImageView avaterIv_child_item;
		TextView UserNameTv,timeTv,contentTv;
	}
}
