/*
 * Runs a search screen where the user types a keyword or taps a hot-keyword tag. getTopiclist
 * fetches a page of results into SerachAdapter, and a non-empty result swaps the tag area for the
 * result area. A VideoView overlaid in abLayout is moved by the scroll listener so it tracks the
 * list image tagged with the player's position and cid. Orientation changes toggle fullscreen and
 * the header. The static instance is set in onCreate and onResume and cleared in onStop. The wake
 * lock is created in onCreate, acquired in onResume and released in onPause.
 */
package com.drarito.serach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarito.BaseActivity;
import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.net.NetService;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.util.ULog;
import com.drarito.video.VideoView;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;
import com.drarito.weight.tagview.Tag;
import com.drarito.weight.tagview.TagListView;
import com.drarito.weight.tagview.TagView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class SerachActivity extends BaseActivity {

	@ViewInject(id = R.id.listview)
	ListView listview;

	@ViewInject(id = R.id.serachEt)
	EditText serachEt;

	@ViewInject(id = R.id.serachBt)
	TextView serachBt;

	@ViewInject(id = R.id.tagview)
	TagListView mTagListView;

	@ViewInject(id = R.id.titleTv)
	TextView titleTv;

	@ViewInject(id = R.id.abLayout)
	AbsoluteLayout abLayout;

	@ViewInject(id = R.id.videoViewTv)
	VideoView videoViewTv;

	@ViewInject(id = R.id.headLL)
	LinearLayout headLL;


	/**
	 * Refers to this activity from onCreate or onResume until onStop, and is null otherwise.
	 */
	public static SerachActivity instance = null;

	/**
	 * setUpData adds one Tag per cached keyword entry and passes the whole list to mTagListView.
	 */
	private final List<Tag> mTags = new ArrayList<Tag>();

	/**
	 * Dim-screen lock created in onCreate and held only between onResume and onPause; it stays
	 * null if creating it threw.
	 */
	PowerManager.WakeLock mWakeLock;

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// In landscape the header is hidden so the player can take the whole screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			full(true);
			headLL.setVisibility(View.GONE);
			// The scroll listener repositions the player only in portrait, so in landscape it is
			// pinned to the top-left of abLayout.
			videoViewTv.setY(0);
			videoViewTv.setX(0);

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			// 显示状态栏

			full(false);
			// The player's Y is not restored here; the next onScroll call realigns it with its
			// row.
			headLL.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the status bar with FLAG_FULLSCREEN and lets the window extend past the screen
	 * decorations with FLAG_LAYOUT_NO_LIMITS, or clears both flags; any exception is printed and
	 * ignored.
	 */
	private void full(boolean enable) {
		try {
			if (enable) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(lp);
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			} else {
				WindowManager.LayoutParams attr = getWindow().getAttributes();
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attr);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		instance = null;
		// Leaving the screen always stops playback and hides the player.
		onStopVideo();
	}

	public void onStopVideo() {
		videoViewTv.stopAll();
		videoViewTv.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serach_activity);
		getTag();
		instance = this;
		serachBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String content = serachEt.getText().toString().trim();

				if (TextUtils.isEmpty(content)) {
					ToastView.toast("请输入关键字");
				} else {
					// Resetting pager to 1 makes getTopiclist show the waiting dialog and replace
					// the adapter list rather than append to it.
					pager = 1;
					hideSoftInputView();
					getTopiclist(content);
					listview.setSelection(0);
					adapter.notifyDataSetChanged();
				}
			}
		});

		// The player area stays hidden until a search returns at least one result.
		abLayout.setVisibility(View.GONE);

		mTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {

			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				// A tag runs the same search with its title, with no empty check and without
				// hiding the keyboard.
				pager = 1;
				getTopiclist(tag.getTitle());
				listview.setSelection(0);
				adapter.notifyDataSetChanged();
			}
		});
		adapter = new SerachAdapter(this);
		listview.setAdapter(adapter);

		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 系统应该始终保持唤醒状态，保持屏幕打开。
			mWakeLock = ((PowerManager) this
					.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(
							PowerManager.SCREEN_DIM_WAKE_LOCK,
							"My Tag");
		} catch (Exception e) {
			e.printStackTrace();
		}

		listview.setOnScrollListener(srcolllistener);
	}

	/**
	 * 既然要改变播放画面的位置就需要让播放画面所处的布局容器实时更新布局状态
	 */
	AbsListView.OnScrollListener srcolllistener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@SuppressLint("NewApi")
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

				// The lookup finds a view only if some laid-out child of the list carries this
				// position+"drarito"+cid tag, so a null result means the playing row is off
				// screen.
				ImageView iv = (ImageView) view.findViewWithTag(videoViewTv.position + "drarito" +videoViewTv.cid);
				if (iv != null && videoViewTv.getVisibility() == View.VISIBLE) {
					int viewLocation[] = new int[2];
					int layoutLocation[] = new int[2];
					abLayout.getLocationOnScreen(layoutLocation);
					iv.getLocationOnScreen(viewLocation);
					ULog.d("获取坐标为"+viewLocation[0]+","+viewLocation[1]);
					// Converts screen coordinates into abLayout coordinates: an image at screen y
					// 600 with abLayout at y 200 puts the player at Y 400.
					videoViewTv.setY(viewLocation[1] - layoutLocation[1]);
					videoViewTv.setVisibility(View.VISIBLE);
				} else {
					// Once hidden here, the player fails the VISIBLE check on every later scroll
					// and stays hidden until other code shows it.
					videoViewTv.setVisibility(View.GONE);
					ULog.d("获取坐标为000");
				}

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;

		// Each acquire here is paired with the release in onPause.
		mWakeLock.acquire();

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {

			// Exceptions from release, including a null lock, are printed and ignored.
			mWakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 返回键监听，判断当前如果是横屏，则回到竖屏 如果是竖屏，判断是否是搜索回来，如果是则回到主界面。如果不是则按两次
	 * 关闭应用程序
	 */
	long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				// In landscape, Back is handed to the player's fullScreenOnclick instead of
				// leaving the screen.
				videoViewTv.player.fullScreenOnclick();
			}else{
				if (adapter.getCount()>0) {
					// In portrait with results showing, Back clears them, stops the video and
					// brings back the title and tags.
					adapter.removeAllData();
					videoViewTv.stopAll();
					abLayout.setVisibility(View.GONE);
					titleTv.setVisibility(View.VISIBLE);
					mTagListView.setVisibility(View.VISIBLE);
				} else {
					// Example: the first press at 10000 ms with exitTime 0 shows the toast and
					// sets exitTime to 10000. A second press at 11500 is within 2000 ms and
					// finishes the activity, while one at 12500 only shows the toast again.
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						Toast.makeText(this, "再按一次退出 ", Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						finish();
					}
				}
			}
			
			
			// Every Back key-down is consumed; other keys return false and are not handled here.
			return true;
	    }
		return false;
	}
	/**
	 * 搜索
	 * 
	 * @param serach
	 */

	int pager = 1;
	int total = 0;
	SerachAdapter adapter = null;

	public void getTopiclist(String serach) {

		// Assumes 10 items per page. With total 25, pager 4 gives 30 > 25 and stops, while pager 3
		// gives 20 and still requests. While total is 0, a request is always made.
		if (total != 0 && (pager - 1) * 10 > total && pager > 1) {
			ToastView.toast("数据加载完成");
			return;
		} else {
			if (pager == 1) {
				// The dialog is shown only for page 1 and is closed in both onSuccess and
				// onFailure.
				DialogTools.showWaittingDialog(this);
			}
		}

		NetService.getIns().serachTAG(serach, pager,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						ULog.d("搜索" + t);
						DialogTools.closeWaittingDialog();

						try {
							// Each backslash-quote pair becomes the character “, and every
							// remaining backslash is removed, before the JSON is parsed.
							String s = t.replaceAll("\\\\\"", "“").replaceAll(
									"\\\\", "");
							JSONObject json = new JSONObject(s);
							// Kept for the paging check at the top of getTopiclist.
							total = json.getInt("total");
							Gson gson = new Gson();
							List<RecinmmendEitiy> list = gson.fromJson(json
									.getJSONArray("content").toString(),
									new TypeToken<List<RecinmmendEitiy>>() {
									}.getType());
							// An empty result leaves the tag area as it was.
							if(list.size()>0){
								abLayout.setVisibility(View.VISIBLE);
								titleTv.setVisibility(View.GONE);
								mTagListView.setVisibility(View.GONE);
							}
							// Page 1 replaces the adapter list and scrolls to the top; later pages
							// append.
							if (pager == 1) {
								adapter.setlist(list);
								listview.setSelection(0);
							} else {
								adapter.addlist(list);
							}

						} catch (Exception e) {
							// Any parse failure, such as invalid JSON or a missing "total" or
							// "content" field, ends up here.
							ToastView.toast("没有搜索到内容");
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On failure the dialog is closed and the list is left unchanged.
						DialogTools.closeWaittingDialog();
					}

				});
	}

	/**
	 * Estimates the scroll offset as if every row had the first visible child's height. Example:
	 * position 3, height 200 and top -50 give 50 + 600 = 650. An empty list gives 0.
	 */
	public int getScrollY(AbsListView listView) {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	/**
	 * 搜索热门关键字
	 */
	public void getTag() {
		NetService.getIns().getSreachTAG(new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ULog.d("搜索关键字" + t);
				try {
					if (!TextUtils.isEmpty(t)) {
						Gson gson = new Gson();
						// Parsed only to validate the response before caching it
						List<SerachTagEntity> list = gson.fromJson(t,
								new TypeToken<List<SerachTagEntity>>() {
								}.getType());
						// The raw string is cached only after parsing succeeds, and setUpData then
						// reads it back from the cache instead of using t.
						SettingUtil.setTagString("sreachTAG", t);
						setUpData();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void setUpData() {
		// An empty cache adds no tags.
		String t = SettingUtil.getTagString("sreachTAG");
		if (!TextUtils.isEmpty(t)) {
			Gson gson = new Gson();
			List<SerachTagEntity> list = gson.fromJson(t,
					new TypeToken<List<SerachTagEntity>>() {
					}.getType());
			for (int i = 0; i < list.size(); i++) {
				Tag tag = new Tag();
				tag.setId(list.get(i).getId());
				// Every tag is marked checked.
				tag.setChecked(true);
				tag.setTitle(list.get(i).getName());
				mTags.add(tag);
			}
			mTagListView.setTags(mTags);

		}

	}
	
	  public void hideSoftInputView() {
          InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
          // Hiding is skipped when the soft input mode is STATE_HIDDEN or no view has focus;
          // HIDE_NOT_ALWAYS keeps a keyboard the user opened explicitly.
          if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
              manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                      InputMethodManager.HIDE_NOT_ALWAYS);
          }
      }
}
