/*
 * RecyclerView adapter for the home sections, each a title plus a nested ListView of tag items,
 * with an optional single header view at position 0. When a header is set, every position shifts
 * by one: the count adds one, position 0 gets the header type and getRealPosition subtracts one
 * before indexing the list. The view holder's click handlers use layout position minus one to find
 * their section and open the more-channel, subscription, login or channel screen.
 */
package com.drarito.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.channel.ChannelActivity;
import com.drarito.channel.MoreChannelActivity;
import com.drarito.mine.SubscribeActivity;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.util.ListViewHeightUtil;
import com.drarito.weight.ToastView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MiddleMainAdapter extends RecyclerView.Adapter<MiddleMainAdapter.MyViewHolder> {
	DisplayImageOptions options;
	List<MiddleMainDataBean> list;

	Context context;
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_NORMAL = 1;

	LayoutInflater layout;
	View mHeaderView;

	public MiddleMainAdapter(Context context) {
		layout = LayoutInflater.from(context);
		list = new ArrayList<MiddleMainDataBean>();
		this.context = context;
		options = ImageLoadingUtil.getImageOptions(R.drawable.avatar_defalut_icon);
	}

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		
		// Tells the RecyclerView that a row was inserted at 0, pushing the existing sections down
		// by one.
		notifyItemInserted(0);
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	public List<MiddleMainDataBean> getList() {
		return list;
	}

	public void setList(List<MiddleMainDataBean> list) {
	// Appends rather than replaces; clearList is the only way to empty the list.
	this.list.addAll(list);
	}
public void clearList(){
	list.clear();
}
	@Override
	public int getItemCount() {
		return mHeaderView == null ? list.size() : list.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (mHeaderView == null)
			return TYPE_NORMAL;
		if (position == 0)
			return TYPE_HEADER;
		return TYPE_NORMAL;
	}

	public int getRealPosition(RecyclerView.ViewHolder holder) {
		int position = holder.getLayoutPosition();
		// With a header, layout position 3 maps to list index 2; without one, positions map
		// directly.
		return mHeaderView == null ? position : position - 1;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		// The header view is already filled by the activity, so it has nothing to bind.
		if (getItemViewType(position) == TYPE_HEADER)
			return;
		int pos = getRealPosition(holder);

		holder.tv_middlemainadapter_layout_plate.setText(list.get(pos).getTitle());
		// Each bind creates a fresh nested adapter holding only this section's items.
		MiddleMainItemAdapter adapter = new MiddleMainItemAdapter(context);
		adapter.AddContent(list.get(pos).getContent());
		holder.listview_middlemainadapter.setAdapter(adapter);
		// Runs after setAdapter, so the height is worked out from the new rows.
		ListViewHeightUtil.setListViewHeightBasedOnChildren(holder.listview_middlemainadapter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = null;
		if (mHeaderView != null && viewType == TYPE_HEADER) {
			// Every header holder wraps the same single header view.
			holder = new MyViewHolder(mHeaderView);

		} else {
			View view = layout.inflate(R.layout.middlemainadapter_layout, parent, false);
			holder = new MyViewHolder(view);
		}
		return holder;

	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdapterView.OnItemClickListener {
		private ListView listview_middlemainadapter;
		private TextView tv_middlemainadapter_layout_plate, tv_middlemainadapter_layout_more;

		public MyViewHolder(View v) {
			super(v);
			// The header layout has none of the section views, so lookups are skipped and the
			// fields stay null.
			if (v == mHeaderView)
				return;
			tv_middlemainadapter_layout_plate = (TextView) v.findViewById(R.id.tv_middlemainadapter_layout_plate);
			tv_middlemainadapter_layout_more = (TextView) v.findViewById(R.id.tv_middlemainadapter_layout_more);
			tv_middlemainadapter_layout_more.setOnClickListener(this);
			listview_middlemainadapter = (ListView) v.findViewById(R.id.listview_middlemainadapter);
			listview_middlemainadapter.setOnItemClickListener(this);

		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_middlemainadapter_layout_more) {
				Intent it = new Intent(context, MoreChannelActivity.class);
				// Subtracts one to step over the header row.
				it.putExtra("titlename", list.get(getLayoutPosition() - 1).getTitle());
				it.putExtra("url", list.get(getLayoutPosition() - 1).getMore_url());
				context.startActivity(it);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (list.get(getLayoutPosition() - 1).getContent().get(position).getTagname().equals("我的订阅")) {
				// A user id below 1 means no user is logged in, so the login screen opens instead;
				// the context must be an Activity for this cast.
				if (UserCenter.getIns().getUserId() < 1) {
					LoginActivity.launch((Activity) context);
					ToastView.toast("请先登录");
				} else {
					Intent Subscribe_mine = new Intent(context, SubscribeActivity.class);
					context.startActivity(Subscribe_mine);
				}
			} else {
				Intent it = new Intent(context, ChannelActivity.class);
				it.putExtra("id", list.get(getLayoutPosition() - 1).getContent().get(position).getTagid());
				it.putExtra("name", list.get(getLayoutPosition() - 1).getContent().get(position).getTagname());
				context.startActivity(it);

			}

		}
	}
}
