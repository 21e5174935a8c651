/*
 * Shows a paged list of video items loaded from the URL passed in the intent, with one VideoView
 * overlaid on the list and moved to follow the row it is playing. viewInit parses that URL through
 * the shared URLmachining, wires the views and requests page 1. getData sends each request through
 * NetService; its callbacks pass parsed content to the adapter, roll back the page counter on
 * error, end the pull-to-refresh state and clear isTopicLoading. The scroll listener and the pull
 * refresh both read and write that flag and the page counter. Rotating to landscape hides the
 * header and list so the player fills the screen, and portrait brings them back.
 */
package com.drarito.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.drarito.R;
import com.drarito.all.ContentBean;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.user.UserCenter;
import com.drarito.util.URLmachining;
import com.drarito.video.VideoView;
import com.drarito.weight.PullToRefreshView;
import com.drarito.weight.ToastView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VideoChannelActivity extends AppCompatActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {
	
	/**
	 * 布局相关
	 */
	private ListView listview_video;
	private RelativeLayout r_video_layout;
	public AbsoluteLayout abLayout_videochannel;
	public VideoView videoViewTv_videochannel;
	private PullToRefreshView pull_videochannel; // 下拉刷新
	
	/**
	 * 布局数据
	 */
	private VideoChannelAdapter adapter; // 适配器
	/**
	 * 网络服务
	 */
	private String url ="";
	private URLmachining machining;
	private int page = 1;
	private String uid = "";
	/**
	 * 布尔值控制是否可以加载数据
	 */
	private boolean isTopicLoading = false;
	
	private PowerManager.WakeLock mWakeLock;// 保持屏幕常亮


	/**
	 * Listview列表的滚动监听
	 */
	AbsListView.OnScrollListener srcolllistener = new AbsListView.OnScrollListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// In landscape the player is pinned at 0,0 by onConfigurationChanged, so it is not
			// moved while scrolling.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				// Rows tag their image as "drarito" + cid + "o" + position. The player's own cid
				// and position pick out the row it plays. The result is null when that row has no
				// view on screen.
				ImageView iv = (ImageView) view.findViewWithTag("drarito"+videoViewTv_videochannel.cid+"o"+videoViewTv_videochannel.position);
				if (iv != null) {
					
					int[] loack = new int[2];
					int[] loack2 = new int[2];
					abLayout_videochannel.getLocationOnScreen(loack2);
					iv.getLocationOnScreen(loack);
					// Converts the image's screen y into a y inside the AbsoluteLayout. For
					// example, an image top at 500 with the layout at 200 puts the player at 300.
					videoViewTv_videochannel.setY(loack[1] - loack2[1]);
					videoViewTv_videochannel.setVisibility(View.VISIBLE);
				}else{
					// Once the playing row scrolls off screen its tagged image is gone, so the
					// player is hidden and stopped, and unbound so it does not come back dead.
					videoViewTv_videochannel.setVisibility(View.GONE);
					videoViewTv_videochannel.stopAll();
				}
			}			
			
			// 判断是否滚动到最底部
			if (view.getLastVisiblePosition() > adapter.getCount() - 2 && adapter.getCount() > 9) {
				// 判断是否为正在加载页面
				if (!isTopicLoading) {
					// The page is advanced before the request (and taken back if it fails) and the
					// loading flag blocks repeat calls while onScroll keeps firing near the bottom;
					// paging starts only when the list holds at least ten items.
					getData(machining.method, machining.first, ++page, machining.number, uid);
				}
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape sets fullscreen flags, moves the player to the top-left corner and hides the
		// header and list.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  
	        // land 
			full(true);
			videoViewTv_videochannel.setY(0);
			videoViewTv_videochannel.setX(0);
			r_video_layout.setVisibility(View.GONE);
			listview_video.setVisibility(View.GONE);
			
			ToastView.toast("切屏幕了");
	    }  
	    else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){  
	    	  full(false);
	    	 // port 
	    	r_video_layout.setVisibility(View.VISIBLE);
			listview_video.setVisibility(View.VISIBLE);
	    }  
	}
	
	/**
	 * 是否全屏
	 * 
	 * @param enable
	 */
	private void full(boolean enable) {
	    if (enable) {
	    	 try {
	    	      WindowManager.LayoutParams lp = getWindow().getAttributes();
	    	      // The bit is OR-ed into the current attributes so other window flags set on the
	    	      // activity are kept.
	    	      lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	    	      getWindow().setAttributes(lp);
	    	      
	    	      getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

	    	     } catch (Exception e) {
	    	      e.printStackTrace();
	    	     }
	    } else {
	    	 try {
	     		WindowManager.LayoutParams attr = getWindow().getAttributes();
	     		// Only the fullscreen bit is masked out, leaving the other flags unchanged.
	     		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     		getWindow().setAttributes(attr);
	     		
	     		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

	     	 } catch (Exception e) {
	     		e.printStackTrace();
	     	 }
	    }
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_channel);
		viewInit();
	}

	/***
	 * 控制屏幕常亮的
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The lock is created in viewInit during onCreate, so it exists before the first onResume.
		// It is paired with the release in onPause.
		mWakeLock.acquire();

	}

	/***
	 * 控制屏幕常亮的
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The release is wrapped in try so an exception from releasing the lock is logged
			// rather than ending onPause.
			mWakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 布局初始化</br>
	 */
	private void viewInit() {
		url = getIntent().getStringExtra("url");
		machining = URLmachining.getInstance();
		// URLmachining is a singleton. Every later getData call reads its method, first and number
		// fields, so they hold whatever this URL parsed to.
		machining.machining(getIntent().getStringExtra("url"));
		findViewById(R.id.tv_video_back).setOnClickListener(this);
		r_video_layout = (RelativeLayout) findViewById(R.id.r_video_layout);
		pull_videochannel = (PullToRefreshView) findViewById(R.id.pull_videochannel);
		pull_videochannel.setOnHeaderRefreshListener(this);
		abLayout_videochannel = (AbsoluteLayout) findViewById(R.id.abLayout_videochannel);
		videoViewTv_videochannel = (VideoView) findViewById(R.id.videoViewTv_videochannel);
		videoViewTv_videochannel.setVisibility(View.GONE);
		adapter = new VideoChannelAdapter(this);
		listview_video = (ListView) findViewById(R.id.listview_video);
		listview_video.setOnScrollListener(srcolllistener);
		listview_video.setAdapter(adapter);
		
		// A user id below 1 counts as no user and is sent as an empty uid.
		if (UserCenter.getIns().getUserId() < 1) {
			uid = "";
		} else {
			uid = String.valueOf(UserCenter.getIns().getUserId());
		}
		
		// The first request uses the field's starting value of page 1.
		getData(machining.method, machining.first, page, machining.number, uid);
		
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}

	/**
	 * 网络数据请求
	 * 
	 * @param method
	 *            请求方法
	 * @param first
	 *            请求参数
	 * @param page
	 *            页码
	 * @param num
	 *            每页数量
	 * @param uid
	 *            当前用户的ID
	 */
	private void getData(String method, String first, int page, String num, String uid) {
		// Set before the request goes out, so the scroll listener starts no second request until a
		// callback clears the flag.
		isTopicLoading = true;
		NetService.getIns().getMore(method, first, page, num, uid, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						ContentBean bean;
						Result result = getResult(t);
						
						// Only a message of exactly "OK" counts as success. A partly parsed Result
						// without that message goes to the error branch.
						if ("OK".equals(result.getMessage())) {
							Gson gson = new Gson();
							bean = gson.fromJson(result.getData(), ContentBean.class);
							adapter.setList(bean.getContent());
							adapter.notifyDataSetChanged();
						} else {
							ToastView.toast("请重新尝试");
							// Undoes the increment made by the scroll listener. After a failed
							// page-1 load the counter drops to 0, so the next scroll load asks for
							// page 1 again.
							VideoChannelActivity.this.page--;
						}
						// The same callback serves both the pull-down refresh and scroll loading,
						// so both refresh states are ended.
						pull_videochannel.onFooterRefreshComplete();
						pull_videochannel.onHeaderRefreshComplete();
						isTopicLoading = false;
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastView.toast("请重新尝试" + strMsg);
						// Same rollback as the error branch, so the page that failed is requested
						// again on the next scroll.
						VideoChannelActivity.this.page--;
						pull_videochannel.onFooterRefreshComplete();
						pull_videochannel.onHeaderRefreshComplete();
						isTopicLoading = false;
					}
				});
	}

	/**
	 * Parses the response envelope; a missing data, code or message key stops parsing there and
	 * returns a partly filled Result. A missing token is read as "".
	 */
	public Result getResult(String str) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_video_back:
			finish();
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clears the list and resets the counter, so scroll loading continues from page 2 after
		// the fresh first page.
		adapter.clearList();
		page = 1;
		getData(machining.method, machining.first, 1, machining.number, uid);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback is stopped and the player hidden whenever the activity is no longer visible.
		onStopVideo();
	}

	public void onStopVideo(){
		videoViewTv_videochannel.stopAll();
		videoViewTv_videochannel.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, back goes to the player's fullscreen toggle instead of finishing, so
			// the activity can only be left from portrait.
			videoViewTv_videochannel.getPlayer().fullScreenOnclick();
	    } else {
	    	super.onBackPressed();
	    }
		
	}
}
