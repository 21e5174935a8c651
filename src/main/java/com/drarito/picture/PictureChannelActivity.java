/*
 * Lists picture content page by page from the server, with pull-down refresh and loading of the
 * next page when the list is scrolled to its end. The launching intent's "url" extra is parsed by
 * the shared URLmachining instance, whose method, first and number fields become the controller,
 * action and page size of every request. getData sends the request, getResult unpacks the JSON
 * reply, and the bean's content goes to PictureChannelAdapter. The scroll listener, the refresh
 * handler and the callbacks share the page counter and the isTopicLoading flag; the callbacks
 * clear the flag on every outcome and roll the page back when a load fails.
 */
package com.drarito.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.drarito.R;
import com.drarito.all.ContentBean;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.user.UserCenter;
import com.drarito.util.URLmachining;
import com.drarito.weight.PullToRefreshView;
import com.drarito.weight.ToastView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureChannelActivity  extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener{

	/**获取中间部分资源的URL*/
	private String url="";
	/**多张图片页面的GY*/
	private RelativeLayout r_picture_layout;
	private PullToRefreshView pull_picturechannel;
	private ListView listview_picture;
	private PictureChannelAdapter adapter;
	/**页码*/
	private int page = 1;
	/**用户id*/
	private String uid = "";
	/**是否正在加载，false:否;true:是*/
	private boolean isTopicLoading = false;
	/**GY整个列表的工具类*/
	private URLmachining machining;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		viewInit();
	}

	private void viewInit() {
		url=getIntent().getStringExtra("url");
		machining=URLmachining.getInstance();
		// Must run before the first getData, because the request arguments are read from the
		// fields this call fills.
		machining.machining(getIntent().getStringExtra("url"));
		findViewById(R.id.tv_picture_back).setOnClickListener(this);
		r_picture_layout=(RelativeLayout) findViewById(R.id.r_picture_layout);
		pull_picturechannel=(PullToRefreshView) findViewById(R.id.pull_picturechannel);
		pull_picturechannel.setOnHeaderRefreshListener(this);
		
		adapter = new PictureChannelAdapter(this);
		listview_picture = (ListView)findViewById(R.id.listview_picture);
		listview_picture.setOnScrollListener(srcolllistener);
		listview_picture.setAdapter(adapter);
		
		// User ids below 1 are sent as an empty user id.
		if (UserCenter.getIns().getUserId()< 1) {
			uid = "";
		}else {
			uid = String.valueOf(UserCenter.getIns().getUserId());
		}
		getData(machining.method,machining.first,page,machining.number,uid);
		
		
	}

	private void getData(String controller,String action,int page,String limit,String userId) {
		// Set before the request so that the scroll listener, which fires repeatedly, does not
		// send another page request while this one is pending.
		isTopicLoading = true;
		NetService.getIns().getMore(controller, action, page, limit, userId, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Result result = getResult(t);
				if ("OK".equals(result.getMessage())) {
					Gson gson = new Gson();
					ContentBean bean = gson.fromJson(result.getData(), ContentBean.class);
					// This response's items are appended to the adapter's list; a page that
					// fails takes page back, so the next scroll asks for it again.
					adapter.setList(bean.getContent());
					adapter.notifyDataSetChanged();
				} else {
					ToastView.toast("请重新尝试");
					PictureChannelActivity.this.page--;
				}
				// Both the footer and the header indicators are closed, whichever gesture started
				// the load, so neither stays shown.
				pull_picturechannel.onFooterRefreshComplete();
				pull_picturechannel.onHeaderRefreshComplete();
				isTopicLoading = false;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastView.toast("请重新尝试"+strMsg);
				PictureChannelActivity.this.page--;
				pull_picturechannel.onFooterRefreshComplete();
				pull_picturechannel.onHeaderRefreshComplete();
				isTopicLoading = false;
			}

		});
		
	}
	
	/**
	 * Any missing key or malformed JSON is caught and leaves the rest of the Result unset, so a
	 * null message falls through to the retry toast. A missing "token" is read as "".
	 */
	public Result getResult(String result) {
		Result r = new Result();
		try {
			JSONObject json = new JSONObject(result);
			// Reading "data" first means a reply without a "data" object throws before code or
			// message is set.
			json.getJSONObject("data");
			r.setCode(json.getString("code"));
			r.setMessage(json.getString("message"));
			r.setToken(json.optString("token"));
			r.setData(json.getJSONObject("data").toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_picture_back:
			finish();
			break;
		default:
			break;
		}

	}
	/**下拉刷新*/
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Empties the list and restarts the count, so the next scroll-triggered load after this
		// one asks for page 2.
		adapter.clearList();
		page = 1;
		getData(machining.method,machining.first,1,machining.number,uid);
	}
	
	/** 滚动监听*/
	AbsListView.OnScrollListener srcolllistener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Fires when the last item is in view and at least ten items are loaded: with 10
			// items, a last visible position of 9 is greater than 8 and triggers page 2. The page
			// is incremented before the call, and the callbacks take it back if the load fails.
			if ((view.getLastVisiblePosition() > adapter.getCount() - 2)
					&& adapter.getCount() > 9 &&  !isTopicLoading) {
				getData(machining.method,machining.first, ++page,machining.number,uid);
				
				
			}
		}
	};
}
