/*
 * Runs a two-page home screen in which a ViewPager holds two pull-to-refresh lists of topics. Each
 * list is filled page by page from NetService and parsed with Gson into its own ReconmmendAdapter.
 * The tabs, the swipe listener and the pull gestures share currIndex, type, and each list's pager,
 * total and loading flag, so every path sets these before it calls getTopiclist or
 * getAllTopiclist. A single VideoView floats over the lists: the scroll listener moves it to the
 * row that matches its cid and position, and it is stopped when the visible page changes or the
 * activity stops. Rotation toggles fullscreen and the header, and two self-reposting runnables
 * give slow automatic scrolling.
 */
package com.drarito.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.App;
import com.drarito.BaseActivity;
import com.drarito.R;
import com.drarito.net.NetService;
import com.drarito.util.ULog;
import com.drarito.video.VideoView;
import com.drarito.weight.MyViewPager;
import com.drarito.weight.PullToRefreshView;
import com.drarito.weight.ToastView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 首页
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handle to this activity. It is set in onCreate and onResume, and public methods such
	 * as listScrollUp and onStopVideo can be reached through it.
	 */
	public static RecommendActivity instance = null;
	/**
	 * Created in onCreate as a screen-dim lock. It is acquired in onResume and released in
	 * onPause, so it is held only while the activity is in the foreground.
	 */
	PowerManager.WakeLock mWakeLock;
	/**
	 * Landscape hides the header and menu and pins the video at the top-left in fullscreen, and
	 * portrait restores them. headMenueIsGone records whether the menu was already hidden before
	 * rotating, so returning to portrait does not show a menu that was hidden.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检测是否切换到横屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			full(true);
			if (headMuneLL.getVisibility() == View.GONE) {
				headMenueIsGone = true;
			} else {
				headMenueIsGone = false;
			}
			headMuneLL.setVisibility(View.GONE);
			headRL.setVisibility(View.GONE);
			videoViewTv.setY(0);
			videoViewTv.setX(0);
			ToastView.toast("切屏幕了");
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			full(false);
			headRL.setVisibility(View.VISIBLE);
			if(headMenueIsGone){
				headMuneLL.setVisibility(View.GONE);
			}else{
				headMuneLL.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adds or removes FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS
	 * through addFlags or clearFlags. Any exception is only printed, so a rotation does not crash
	 * here.
	 */
	private void full(boolean enable) {
		try{
			if (enable) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(lp);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			} else {
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attr);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the release in onPause. instance is set again here because onStop clears it.
		mWakeLock.acquire();
		instance = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// WakeLock.release throws if the lock is not held, so the call is guarded.
		try{
			mWakeLock.release();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the static reference here makes instance null whenever the activity is not
		// visible, so outside callers must check it for null; onResume sets it again.
		instance = null;
		// Stopping and hiding the floating player keeps it from playing while the activity is not
		// visible.
		onStopVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The auto-scroll runnables repost themselves on the app's handler until removed.
		listScrollOff();
	}

	public void onStopVideo() {
		videoViewTv.stopAll();
		videoViewTv.setVisibility(View.GONE);
	}
	/**
	 * Underline indicators for the two tabs. The selected tab's indicator is VISIBLE and the other
	 * is INVISIBLE, so the layout width does not change.
	 */
	@ViewInject(id = R.id.instruct1)
	View instruct1;
	@ViewInject(id = R.id.instruct2)
	View instruct2;

	@ViewInject(id = R.id.headRL_recommend)
	RelativeLayout headRL;
	@ViewInject(id = R.id.vp)
	MyViewPager vp;
	/**
	 * These are looked up in the inflated pager pages in onCreate rather than injected, because
	 * they are not part of the activity's own layout.
	 */
	PullToRefreshView pull1;
	ListView listview1;
	PullToRefreshView pull2;
	ListView listview2;
	@ViewInject(id = R.id.allTv)
	TextView allTv;
	@ViewInject(id = R.id.recommendTv)
	TextView recommendTv;
	@ViewInject(id = R.id.abLayout)
	AbsoluteLayout abLayout;
	@ViewInject(id=R.id.headMuneLL)
	LinearLayout headMuneLL;
	@ViewInject(id = R.id.seachTopIv)
	ImageView seachTopIv;
	@ViewInject(id = R.id.videoViewTv)
	VideoView videoViewTv;
	/**
	 * adapter1 backs the recommend page (index 0) and adapter2 backs the all page (index 1). Their
	 * list sizes decide whether switching to a page triggers a refresh.
	 */
	ReconmmendAdapter adapter1 = null;
	ReconmmendAdapter adapter2 = null;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_activity);
		instance = this;

		// Both pages inflate the same layout, so their pull and listview ids repeat and must be
		// found through each page view.
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.recommend_layout, null);
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.recommend_layout, null);
		ArrayList<View> list = new ArrayList<View>();
		list.add(view1);
		list.add(view2);
		vp.setAdapter(new MyAdapter(list));
		vp.setOnPageChangeListener(new MyOnPageChangeListener());
		pull1 = (PullToRefreshView) view1.findViewById(R.id.pull);
		listview1 = (ListView) view1.findViewById(R.id.listview);
		pull2 = (PullToRefreshView) view2.findViewById(R.id.pull);
		listview2 = (ListView) view2.findViewById(R.id.listview);
		adapter1 = new ReconmmendAdapter(this);
		listview1.setAdapter(adapter1);
		adapter2 = new ReconmmendAdapter(this);
		listview2.setAdapter(adapter2);
		recommendTv.setOnClickListener(this);
		allTv.setOnClickListener(this);
		listview1.setOnScrollListener(srcolllistener);
		listview2.setOnScrollListener(srcolllistener);
		// A header pull resets the page to 1, which makes the success callback replace the list.
		// type is set here because both loaders read the same field.
		pull1.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				pager = 1;
				type = 1;
				getTopiclist();
			}
		});
		// A footer pull requests the next page unless a load is already running. In that case the
		// footer is completed at once so its spinner does not stay open.
		pull1.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (!isTopicLoading) {
					pager++;
					type = 1;
					getTopiclist();
				} else {
					pull1.onFooterRefreshComplete();
				}
			}
		});
		pull2.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				pager2 = 1;
				type = 0;
				getAllTopiclist();
			}
		});
		pull2.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (!isAllTopicLoading) {
					pager2++;
					type = 0;
					getAllTopiclist();
				} else {
					pull2.onFooterRefreshComplete();
				}
			}
		});
		// Starts the first load of the recommend page while its adapter is still empty.
		if (adapter1.list.size() < 1) {
			pull1.refresh();
		}
		try{
			// Keeps the screen on for video playback. The wake lock created next is acquired only
			// in onResume.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
	        PowerManager pm = (PowerManager) this  
	                .getSystemService(Context.POWER_SERVICE);  
	                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");  
		}catch (Exception e) {
			e.printStackTrace();
		}
		        
	}
	/**
	 * Menu visibility saved on entering landscape and read back on returning to portrait.
	 */
	boolean headMenueIsGone = false;
	AbsListView.OnScrollListener srcolllistener = new AbsListView.OnScrollListener() {

		@SuppressLint("NewApi")
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滑动中
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 状态停止
				// Hides the header once the list has scrolled past 130 px and shows it again below
				// 100 px. Between the two thresholds it keeps its state, so small scrolls do not
				// make it flicker. This is skipped in landscape, where the header is already gone.
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				if (getScrollY(view) > 130) {
					headRL.setVisibility(View.GONE);
				}
				if (getScrollY(view) < 100) {
					headRL.setVisibility(View.VISIBLE);
				}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 用户用手指滚动的状态
				break;
			default:
				break;
			}

		}

		@SuppressLint("NewApi")
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Moves the player onto the row thumbnail whose tag combines the player's cid and
			// position. Its y is the thumbnail's screen y minus abLayout's, for example 600 − 150
			// = 450. When that row is scrolled off and no view carries the tag, the player is
			// hidden.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				// 让视频播放器跟随正在播放的列表项移动
				ImageView iv = (ImageView) view.findViewWithTag("drarito"
						+ videoViewTv.cid + "o" + videoViewTv.position);
				ULog.d("获取坐标1"+"drarito"
						+ videoViewTv.cid + "o" + videoViewTv.position);
				if (iv != null) {
					int[] loack = new int[2];
					int[] loack2 = new int[2];
					abLayout.getLocationOnScreen(loack2);
					iv.getLocationOnScreen(loack);
					ULog.d("获取坐标为"+loack[0]+","+loack[1]);
					videoViewTv.setY(loack[1] - loack2[1]);
					videoViewTv.setVisibility(View.VISIBLE);
				} else {
					videoViewTv.setVisibility(View.GONE);
					ULog.d("获取坐标为"+"000");
				}
			}

			// Loads the next page when the last row is visible, for example last position 19 with
			// 20 items (19 > 18). This happens only once the list holds more than 9 items and no
			// load of that list is running.
			if (currIndex == 0) {
				if (view.getLastVisiblePosition() > (adapter1.getCount() - 2)) {
					if (adapter1.getCount() > 9) {
						if (!isTopicLoading) {
							pager++;
							type = 1;
							getTopiclist();
						}
					}
				}
			} else {
				if (view.getLastVisiblePosition() > (adapter2.getCount() - 2)) {
					if (adapter2.getCount() > 9) {
						if (!isAllTopicLoading) {
							pager2++;
							type = 0;
							getAllTopiclist();
						}
					}
				}
			}
		}
	};
	/**
	 * Shared by both lists and passed to NetService: 1 while the recommend list loads, 0 for the
	 * all list.
	 */
	int type = 1;
	/**
	 * Current page and server-reported total for the recommend list. pager2 and total2 below do
	 * the same for the all list.
	 */
	int pager = 1;
	int total = 0;
	boolean isTopicLoading = false;
	int pager2 = 1;
	int total2 = 0;
	boolean isAllTopicLoading = false;

	/**
	 * Estimates the scroll offset in pixels from the first child, treating every row as that
	 * child's height. For example, first visible position 2, height 200 and top −50 give 50 + 400
	 * = 450. Returns 0 when the list has no children.
	 */
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	int currIndex = 0;

	/**
	 * Tab taps mirror onPageSelected. currIndex is set before setCurrentItem, so when the pager
	 * reports the new page the listener sees the same index and does not stop the video again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recommendTv:
			instruct1.setVisibility(View.VISIBLE);
			instruct2.setVisibility(View.INVISIBLE);
			// The first color marks the selected tab and the second marks the unselected one.
			recommendTv.setTextColor(Color.parseColor("#ff3600"));
			allTv.setTextColor(Color.parseColor("#351105"));
			type = 1;
			if (currIndex != 0) {
				videoViewTv.stopAll();
			}
			currIndex = 0;
			vp.setCurrentItem(currIndex);
			if (adapter1.list.size() < 1) {
				pull1.refresh();
			}
			break;
		case R.id.allTv:
			instruct1.setVisibility(View.INVISIBLE);
			instruct2.setVisibility(View.VISIBLE);
			recommendTv.setTextColor(Color.parseColor("#351105"));
			allTv.setTextColor(Color.parseColor("#ff3600"));
			type = 0;
			if (currIndex != 1) {
				videoViewTv.stopAll();
			}
			currIndex = 1;
			vp.setCurrentItem(currIndex);
			if (adapter2.list.size() < 1) {
				pull2.refresh();
			}
			break;
		}

	}

	/**
	 * Serves the two prebuilt page views. instantiateItem returns the view itself, so
	 * isViewFromObject can compare by identity, and destroyItem removes that view from the pager.
	 */
	public class MyAdapter extends PagerAdapter {
		List<View> viewLists;

		public MyAdapter(List<View> lists) {
			viewLists = lists;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}
	}

	/**
	 * Handles swipes. It stops the video only when the page actually changes, then updates the tab
	 * indicators and colors, and loads the page if its list is still empty.
	 */
	@SuppressLint("ResourceAsColor")
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		@SuppressLint("ResourceAsColor")
		public void onPageSelected(int position) {
			if (currIndex != position) {
				videoViewTv.stopAll();
			}
			currIndex = position;
			if (currIndex == 0) {
				instruct1.setVisibility(View.VISIBLE);
				instruct2.setVisibility(View.INVISIBLE);
				recommendTv.setTextColor(Color.parseColor("#ff3600"));
				allTv.setTextColor(Color.parseColor("#351105"));
				if (adapter1.list.size() < 1) {
					pull1.refresh();
				}
			} else if (currIndex == 1) {
				instruct2.setVisibility(View.VISIBLE);
				instruct1.setVisibility(View.INVISIBLE);
				allTv.setTextColor(Color.parseColor("#ff3600"));
				recommendTv.setTextColor(Color.parseColor("#351105"));
				if (adapter2.list.size() < 1) {
					pull2.refresh();
				}
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * 话题
	 */
	public void getTopiclist() {
		// Stops paging once past the server total, counting ten items per page. With total 25,
		// pager 3 gives 20 > 25, which is false, so it loads; pager 4 gives 30 > 25 and ends with
		// a toast. Before the first response total is 0 and the check is skipped.
		if (total != 0) {
			if ((pager - 1) * 10 > total) {
				if (pager > 1) {
					ToastView.toast("数据加载完成");
					pull1.onFooterRefreshComplete();
					return;
				}
			}
		}
		isTopicLoading = true;
		NetService.getIns().getTopiclist(type, pager,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							// Turns each backslash-quote into a typographic quote, then strips
							// every remaining backslash before JSON parsing.
							t = t.replaceAll("\\\\\"", "“").replaceAll("\\\\",
									"");
							JSONObject json = new JSONObject(t);
							total = json.getInt("total");

							Gson gson = new Gson();
							List<RecinmmendEitiy> list = gson.fromJson(
									json.getJSONArray("content").toString(),
									new TypeToken<List<RecinmmendEitiy>>() {
									}.getType());
							// Page 1 replaces the adapter's items for a header refresh. Later
							// pages are appended for a footer pull or auto-load.
							if (pager == 1) {
								adapter1.setlist(list);
								pull1.onHeaderRefreshComplete();
							} else {
								adapter1.addlist(list);
								pull1.onFooterRefreshComplete();
							}
						} catch (Exception e) {
							// A parse error completes both the header and the footer, since either
							// gesture may have started the load.
							ToastView.toast("网络数据加载失败");
							pull1.onHeaderRefreshComplete();
							pull1.onFooterRefreshComplete();
						}
						// Cleared after success or parse failure, and in onFailure, so the next
						// scroll or pull can load again.
						isTopicLoading = false;
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						pull1.onHeaderRefreshComplete();
						pull1.onFooterRefreshComplete();
						isTopicLoading = false;
					}
				});
	}

	/**
	 * Same paging and parsing as getTopiclist but for the all list, using pager2, total2, adapter2
	 * and pull2. It goes through the same NetService call, with the callers setting type to 0.
	 */
	public void getAllTopiclist() {
		if (total2 != 0) {
			if ((pager2 - 1) * 10 > total2) {
				if (pager2 > 1) {
					ToastView.toast("数据加载完成");
					pull2.onFooterRefreshComplete();
					return;
				}
			}
		}
		isAllTopicLoading = true;
		NetService.getIns().getTopiclist(type, pager2,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("帖子"+t);
						try {
							t = t.replaceAll("\\\\\"", "“").replaceAll("\\\\",
									"");
							System.out.println("abc1"+t);
							JSONObject json = new JSONObject(t);
							System.out.println("abcd");
							total2 = json.getInt("total");
							Gson gson = new Gson();
							List<RecinmmendEitiy> list = gson.fromJson(json
									.getJSONArray("content").toString(),
									new TypeToken<List<RecinmmendEitiy>>() {
									}.getType());
							if (pager2 == 1) {
								adapter2.setlist(list);
								pull2.onHeaderRefreshComplete();
							} else {
								adapter2.addlist(list);
								pull2.onFooterRefreshComplete();
							}
						} catch (Exception e) {
							ToastView.toast("网络数据加载失败");
							System.out.println("eeee"+e);
							pull2.onHeaderRefreshComplete();
							pull2.onFooterRefreshComplete();
						}
						isAllTopicLoading = false;
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						pull2.onHeaderRefreshComplete();
						pull2.onFooterRefreshComplete();
						isAllTopicLoading = false;
					}
				});
	}

	/**
	 * 上滑
	 */
	public void listScrollUp() {
		// Removing both runnables first keeps only one direction running.
		listScrollOff();
		App.handler.postDelayed(run_scroll_up, 0);
	}

	/**
	 * 下滑
	 */
	public void listScrollDown() {
		listScrollOff();
		App.handler.postDelayed(run_scroll_down, 0);
	}

	/**
	 * 关闭滚动
	 */
	public void listScrollOff() {
		App.handler.removeCallbacks(run_scroll_down);
		App.handler.removeCallbacks(run_scroll_up);
	}

	/**
	 * Scrolls the current page's list by 1 px over 10 ms, then reposts itself every 10 ms until
	 * listScrollOff removes it. A positive distance moves toward later rows.
	 */
	Runnable run_scroll_up = new Runnable() {

		@Override
		public void run() {
			if (currIndex == 0) {
				listview1.smoothScrollBy(1, 10);
			} else {
				listview2.smoothScrollBy(1, 10);
			}
			App.handler.postDelayed(run_scroll_up, 10);
		}
	};
	/**
	 * Same as run_scroll_up but with −1 px, moving toward earlier rows.
	 */
	Runnable run_scroll_down = new Runnable() {

		@Override
		public void run() {
			if (currIndex == 0) {
				listview1.smoothScrollBy(-1, 10);
			} else {
				listview2.smoothScrollBy(-1, 10);
			}
			App.handler.postDelayed(run_scroll_down, 10);
		}
	};
    /**
     * Time of the last back press that showed the press-again toast. A second back press within
     * 2000 ms finishes the activity.
     */
    long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape the back key goes to the player's fullscreen toggle instead. Every back
		// key-down returns true, so the key is consumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(this, "再按一次退出 ", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			} else {
				videoViewTv.player.fullScreenOnclick();
			}
			return true;
		}
		return false;
	}

}
