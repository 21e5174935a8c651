/*
 * Shows the item list of one tag, whose id and name come from the launching Intent. setData first
 * asks the server whether the current user subscribes to that tag, and only an OK reply sets the
 * subscribe button's label and loads page 1 through getData. getData appends rows to
 * ChannelAdapter. Scrolling near the end requests the next page, and a pull from the top clears
 * the rows and reloads page 1; both share the page counter and the isTopicLoading flag. The
 * button's text doubles as the subscription state that onClick reads to choose between adding and
 * deleting.
 */
package com.drarito.channel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.drarito.R;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends AppCompatActivity implements
		PullToRefreshBase.OnRefreshListener2<RecyclerView>,View.OnClickListener {
	private PtrRecyclerView recyclerview_channel;
	private ChannelAdapter adapter;
	/**
	 * Last page requested, counting from 1. The scroll listener raises it before a request, and
	 * getData lowers it again when that request fails.
	 */
	private int page = 1;
	private ViewPagerChannelBean bean;
	private TextView tv_channel_back;
	private TextView tv_channel_subscribe;
	private String id;
	/**
	 * Empty for a logged-out user, otherwise the user id as text. It is sent with every list
	 * request.
	 */
	private String uid="";
	// 标题
	private String channelname="";
	// 防止重复加载的标志
	private boolean isTopicLoading = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		viewInit();
	}

	private void viewInit() {
		tv_channel_subscribe = (TextView) findViewById(R.id.tv_channel_subscribe);
		tv_channel_subscribe.setOnClickListener(this);
		tv_channel_back = (TextView) findViewById(R.id.tv_channel_back);
		channelname = this.getIntent().getStringExtra("name");
		if(channelname != null && !channelname.isEmpty()){
			tv_channel_back.setText(channelname);
		}
		tv_channel_back.setOnClickListener(this);
		recyclerview_channel = (PtrRecyclerView) findViewById(R.id.recyclerview_channel);
		recyclerview_channel.setLayoutManager(new LinearLayoutManager(this));
		// Only the pull from the top is enabled, so further pages come from the scroll listener,
		// not from onPullUpToRefresh.
		recyclerview_channel.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//滑动监听
		recyclerview_channel.setOnScrollListener(listener);
		recyclerview_channel.setOnRefreshListener(this);
		// The adapter gets the channel name so rows whose first tag is this channel hide their tag
		// icon and chip. It must exist before setData, whose callbacks fill it.
		adapter = new ChannelAdapter(this,channelname);
		recyclerview_channel.setAdapter(adapter);
		setData();
	}
	/**
	 * A user id below 1 counts as logged out and gives an empty uid; a user id of 42 gives "42".
	 * With no tag id nothing is requested and the list stays empty.
	 */
	public void setData(){
		id = this.getIntent().getStringExtra("id");
		if(UserCenter.getIns().user.getUserId() < 1){
			uid = "";
		}else{
			uid = String.valueOf(UserCenter.getIns().user.getUserId());
		}
		if(id != null && !id.isEmpty()){
			issub(id,uid);
		}
	}
	/**
	 * Pages are appended to the adapter. An empty or null content list leaves the rows as they
	 * are, but the dialog and refresh indicator are still closed. A page that fails (no reply or
	 * a message other than "OK") takes page back, so the next scroll asks for it again.
	 */
	private void getData(final String method, String id, int page, String uid) {
		// Set before the request so the scroll listener does not start a second page while this
		// one is in flight.
		isTopicLoading = true;
		NetService.getIns().getAllinformation(method,id,page,uid,
				new AjaxCallBack<String>(){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Result result = getResult(t);
						if ("OK".equals(result.getMessage())) {
							Gson gson = new Gson();
							bean = gson.fromJson(result.getData(),ViewPagerChannelBean.class);
							if(bean.getContent()!=null&&!bean.getContent().isEmpty()){
								adapter.setList(bean.getContent());
								adapter.notifyDataSetChanged();
							}
						} else {
							ToastView.toast("请稍后重新尝试");
							ChannelActivity.this.page--;
						}
						DialogTools.closeWaittingDialog();
						recyclerview_channel.onRefreshComplete();
						isTopicLoading = false;
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastView.toast("" + strMsg);
						ChannelActivity.this.page--;
						DialogTools.closeWaittingDialog();
						recyclerview_channel.onRefreshComplete();
						isTopicLoading = false;
					}
				});
	}
	/**
	 * The list is loaded from here only after an OK reply. If the check fails, the rows stay empty
	 * until the user pulls down.
	 */
	public void issub(String tagid,final String uid){
		NetService.getIns().isSubscrip(tagid,uid,
				new AjaxCallBack<String>(){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Result result = getResult(t);
						if ("OK".equals(result.getMessage())) {
							try {
								JSONObject jo = new JSONObject(t);
								String issub = jo.getJSONObject("data").getString("subscription");
								// "0" means not subscribed and shows the subscribe label; any
								// other value shows the unsubscribe label.
								if("0".equals(issub)){
									tv_channel_subscribe.setText("订阅");
								}else{
									tv_channel_subscribe.setText("取消订阅");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after the try, so page 1 loads even when the subscription field
							// could not be read. The literal 1 matches the page field's initial
							// value.
							getData("TagVideoList",id,1,uid);
						} else {
							ToastView.toast("请稍后再试");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastView.toast("请稍后再试");
					}
				});
	}

	//滑动监听
	RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			//获取最后一个可见的item position
			int lastvisiableitem = ((LinearLayoutManager) recyclerView.getLayoutManager())
					.findLastVisibleItemPosition();
			int totalitemcount = ((LinearLayoutManager) recyclerView.getLayoutManager())
					.getItemCount();
			// Example: with 20 rows the threshold is 16, so a downward scroll (dy > 0) that shows
			// row 16 or later asks for the next page.
			if (lastvisiableitem >= totalitemcount - 4 && dy > 0) {// 是否开始刷新
				// isTopicLoading is set in getData and cleared on every reply and on failure.
				if(!isTopicLoading){
					// page is pre-incremented before the request and rolled back if the request
					// fails, so the next scroll asks for the same page again.
					getData("TagVideoList",id, ++page,uid);
				}
			}
		}

	};

	/**
	 * A reply missing "data", "code" or "message" stops the parse at that key and leaves the later
	 * fields unset, so callers compare the message null-safely. A missing "token" is read as "".
	 */
	public Result getResult(String str){
		Result result = new Result();
		try {
			JSONObject j1 = new JSONObject(str);
			j1.getJSONObject("data");
			result.setCode(j1.getString("code"));
			result.setMessage(j1.getString("message"));
			result.setToken(j1.optString("token"));
			result.setData(j1.getJSONObject("data").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Rows are cleared and page is reset before the request, so the reply fills the list from the
	 * start. getData's callbacks close the dialog shown here.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
		DialogTools.showWaittingDialog(this);
		adapter.clearList();
		page = 1;
		getData("TagVideoList",id,1,uid);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

	}

	@Override
	public void onClick(View v) {
		if(v.getId() ==R.id.tv_channel_back){
			finish();
		}else if(v.getId() ==R.id.tv_channel_subscribe){
			if (UserCenter.getIns().getUserId() < 1) {
				LoginActivity.launch(this);
				ToastView.toast("请先登陆");
			}else{
				uid = String.valueOf(UserCenter.getIns().getUserId());
				// The label chooses the operation: the subscribe label sends "add", the
				// unsubscribe label sends "delete", and any other text sends nothing.
				if (tv_channel_subscribe.getText().toString().equals("订阅")) {
					Subscrip(uid,id, UserCenter.getIns().user.getUserName(),"add");
				} else if (tv_channel_subscribe.getText().toString().equals("取消订阅")) {
					Subscrip(uid,id, UserCenter.getIns().user.getUserName(),"delete");
				}
			}
		}
	}

	/**
	 * Only a reply whose message is "OK" flips the label. "add" then shows the unsubscribe label,
	 * and any other op shows the subscribe label. Any other message leaves the label unchanged
	 * with no toast, and a reply without "message" is caught and only printed.
	 */
	public void Subscrip(String uid,String id,String username,final String op){
		NetService.getIns().Subscrip(uid,id,username,op,
				new AjaxCallBack<String>(){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jo = new JSONObject(t);
							String message = jo.getString("message");
							if(message.equals("OK")){
								if ("add".equals(op)) {
									tv_channel_subscribe.setText("取消订阅");
								} else{
									tv_channel_subscribe.setText("订阅");
								}
								ToastView.toast("操作成功");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastView.toast("请稍后再试");
					}
				});
	}
}
