/*
 * Hosts three child activities as tabs of a TabHost and switches them from a custom bottom bar of
 * three LinearLayouts. onCreate finds the views, then initData adds the tabs and opens the middle
 * one. Each bar tap goes through onClick, which switches the tab by its tag and restyles the icons
 * and labels, and gotoPage reuses that path. A public static instance points at the live activity
 * from onCreate until onDestroy. Landscape goes full screen and hides the bar, and portrait
 * restores both.
 */
package com.drarito;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarito.main.MiddleMainActivity;
import com.drarito.mine.MineActivity;
import com.drarito.recommend.RecommendModifyActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

@SuppressLint("NewApi")
public class MainActivity extends TabActivity implements View.OnClickListener {
	private TabHost tabhost;
	private Intent intent;

	private LinearLayout tabItemLL1, tabItemLL2, tabItemLL3, bottomLL;
	private ImageView tabItemIv1, tabItemIv2, tabItemIv3;
	private TextView tabIem1, tabIem2, tabIem3;

	public static void launch(Activity context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no MainActivity is alive
	 * and must be checked before use.
	 */
	public static MainActivity instance = null;

	/**
	 * initWidgets must run before initData, because initData styles the middle icon and label that
	 * initWidgets looks up. The update check is allowed on any network, not only Wi-Fi.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
		initWidgets();
		initData();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Sets or clears the fullscreen and no-limits window flags together. Any exception is only
	 * printed.
	 */
	private void full(boolean enable) {
		try {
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initWidgets() {
		tabItemLL1 = (LinearLayout) findViewById(R.id.tabItemLL1);
		tabItemLL2 = (LinearLayout) findViewById(R.id.tabItemLL2);
		tabItemLL3 = (LinearLayout) findViewById(R.id.tabItemLL3);
		tabItemIv1 = (ImageView) findViewById(R.id.tabItemIv1);
		tabItemIv2 = (ImageView) findViewById(R.id.tabItemIv2);
		tabItemIv3 = (ImageView) findViewById(R.id.tabItemIv3);
		tabIem1 = (TextView) findViewById(R.id.tabIem1);
		tabIem2 = (TextView) findViewById(R.id.tabIem2);
		tabIem3 = (TextView) findViewById(R.id.tabIem3);
		bottomLL = (LinearLayout) findViewById(R.id.bottomLL);
		tabItemLL1.setOnClickListener(this);
		tabItemLL2.setOnClickListener(this);
		tabItemLL3.setOnClickListener(this);
	}

	/**
	 * Reads the orientation from the current resources, so orientations other than landscape and
	 * portrait change nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			full(true);
			bottomLL.setVisibility(View.GONE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			full(false);
			bottomLL.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 跳转到指定页面
	 * 
	 * @param index
	 *            页面index 从0开始
	 */
	public void gotoPage(int index) {
		// Clicking the matching bar item runs onClick, so the result is the same as a user tap. An
		// index outside 0 to 2 does nothing.
		switch (index) {
		case 0:
			tabItemLL1.performClick();
			break;
		case 1:
			tabItemLL2.performClick();
			break;
		case 2:
			tabItemLL3.performClick();
			break;

		default:
			break;
		}
	}

	/**
	 * The tag strings must match the ones used in onClick, since tabs are switched by tag. The
	 * middle tab is styled by hand here because no click has happened yet.
	 */
	private void initData() {
		tabhost = this.getTabHost();

		intent = new Intent(MainActivity.this, RecommendModifyActivity.class);
		tabhost.addTab(tabhost.newTabSpec("RecommendModifyActivity").setIndicator("RecommendModifyActivity")
				.setContent(intent));

		intent = new Intent(this, MiddleMainActivity.class);
		tabhost.addTab(tabhost.newTabSpec("MiddleMainActivity").setIndicator("MiddleMainActivity").setContent(intent));

		intent = new Intent(this, MineActivity.class);
		tabhost.addTab(tabhost.newTabSpec("MineActivity").setIndicator("MineActivity").setContent(intent));

		tabhost.setCurrentTabByTag("MiddleMainActivity");

		tabItemIv2.setSelected(true);
		tabIem2.setTextColor(Color.parseColor("#2c93e0"));
	}

	/**
	 * Clears all three icon selections first, then selects only the tapped one and sets all three
	 * label colors. Exactly one item looks active afterwards. For example, tapping the first item
	 * shows its tab and gives label 1 the active color and labels 2 and 3 the inactive one.
	 */
	@Override
	public void onClick(View arg0) {
		tabItemIv1.setSelected(false);
		tabItemIv2.setSelected(false);
		tabItemIv3.setSelected(false);
		switch (arg0.getId()) {
		case R.id.tabItemLL1:
			tabItemIv1.setSelected(true);
			tabhost.setCurrentTabByTag("RecommendModifyActivity");
			tabIem1.setTextColor(Color.parseColor("#2c93e0"));
			tabIem2.setTextColor(Color.parseColor("#7a7e83"));
			tabIem3.setTextColor(Color.parseColor("#7a7e83"));
			break;
		case R.id.tabItemLL2:
			tabItemIv2.setSelected(true);
			tabhost.setCurrentTabByTag("MiddleMainActivity");
			tabIem1.setTextColor(Color.parseColor("#7a7e83"));
			tabIem2.setTextColor(Color.parseColor("#2c93e0"));
			tabIem3.setTextColor(Color.parseColor("#7a7e83"));
			break;
		case R.id.tabItemLL3:
			tabItemIv3.setSelected(true);
			tabhost.setCurrentTabByTag("MineActivity");
			tabIem1.setTextColor(Color.parseColor("#7a7e83"));
			tabIem2.setTextColor(Color.parseColor("#7a7e83"));
			tabIem3.setTextColor(Color.parseColor("#2c93e0"));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
