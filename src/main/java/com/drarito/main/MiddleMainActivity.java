/*
 * Shows the home screen: a header with a looping image pager and four category shortcuts, above a
 * RecyclerView of content sections. On creation it builds the header, attaches an empty list
 * adapter and starts one network load. A successful load parses the response into `bean`, builds
 * the pager adapter, attaches the header and appends the sections. Pager and shortcut clicks read
 * `bean` and `adapter`, and these are only set once a load has succeeded.
 */
package com.drarito.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarito.R;
import com.drarito.ViewPagerChannelActivity;
import com.drarito.ViewPagerCommentActivity;
import com.drarito.all.AllActivity;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.picture.PictureChannelActivity;
import com.drarito.picture.VideoChannelActivity;
import com.drarito.serach.SearchModifyActivity;
import com.drarito.web.WebViewActivity;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;
import com.seldanor.view.SuperPager;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新
 */
public class MiddleMainActivity extends AppCompatActivity implements SuperPager.OnItemClickListener, View.OnClickListener {
	private View header;
	private RecyclerView recyclerview_middlemain;
	private SuperPager supgerpager_view_middle;
	private SuperAdapter adapter;
	private LinearLayout l_middlemain_all, l_middlemain_vedio, l_middlemain_img, l_middlemain_context;
	private LayoutInflater layoutInflater;
	private MiddleMainAdapter ptradapter;
	private MiddleMainBean bean;

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long cur_millis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_middle_main);
		viewInit();
	}

	private void viewInit() {
		layoutInflater = LayoutInflater.from(this);
		// The header is inflated without a parent and stays off screen until the list adapter
		// receives it after data arrives.
		header = layoutInflater.inflate(R.layout.middlemain_recyclerview_header, null);

		l_middlemain_all = (LinearLayout) header.findViewById(R.id.l_middlemain_all);
		l_middlemain_all.setOnClickListener(this);

		l_middlemain_vedio = (LinearLayout) header.findViewById(R.id.l_middlemain_vedio);
		l_middlemain_vedio.setOnClickListener(this);

		l_middlemain_img = (LinearLayout) header.findViewById(R.id.l_middlemain_img);
		l_middlemain_img.setOnClickListener(this);

		l_middlemain_context = (LinearLayout) header.findViewById(R.id.l_middlemain_context);
		l_middlemain_context.setOnClickListener(this);

		supgerpager_view_middle = (SuperPager) header.findViewById(R.id.supgerpager_view_middle);
		supgerpager_view_middle.setOnItemClickListener(this);

		recyclerview_middlemain = (RecyclerView) findViewById(R.id.recyclerview_middlemain);
		ptradapter = new MiddleMainAdapter(this);

		recyclerview_middlemain.setLayoutManager(new LinearLayoutManager(this));

		recyclerview_middlemain.setAdapter(ptradapter);
		findViewById(R.id.seachTopIv_middlemain).setOnClickListener(this);
		getData();
	}

	/**
	 * Reads the response envelope (code, message, token and a "data" object) and turns "data" back
	 * into a string for Gson. On any JSONException the trace is printed and the fields set so far
	 * are returned.
	 */
	public Result getResult(String t) {
		Result result = new Result();
		try {
			JSONObject j1 = new JSONObject(t);
			// This lookup runs first, so a missing or non-object "data" stops parsing before any
			// field is set. The message is then null, and getData treats that as a failure.
			j1.getJSONObject("data");
			result.setCode(j1.getString("code"));
			result.setMessage(j1.getString("message"));
			result.setToken(j1.getString("token"));
			JSONObject jsonObject1 = j1.getJSONObject("data");
			result.setData(jsonObject1.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取网络数据
	 */
	public void getData() {
		// The waiting dialog is closed in both the success and the failure callback.
		DialogTools.showWaittingDialog(this);
		NetService.getIns().getMiddleMain(new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				DialogTools.closeWaittingDialog();
				try {

					Result result = getResult(t);

					// Only the message "OK" counts as success; the code field is not checked here.
					if ("OK".equals(result.getMessage())) {
						Gson gson = new Gson();
						bean = gson.fromJson(result.getData(), MiddleMainBean.class);

						List<MiddleMainDataBean> listdatabean = bean.getList();

						// A new pager adapter is built for each successful load from the slides in
						// the parsed bean.
						adapter = new SuperAdapter(bean.getRollpics(), MiddleMainActivity.this);
						supgerpager_view_middle.setAdapter(adapter);
						// The header joins the list only here, so no header shows before the first
						// successful load.
						ptradapter.setHeaderView(header);
						adapter.notifyDataSetChanged();
						supgerpager_view_middle.startLoop();
						// setList appends to the sections already held, so a second successful
						// load would add its sections after the first ones.
						ptradapter.setList(listdatabean);
						ptradapter.notifyDataSetChanged();
					} else {
						ToastView.toast("请重新尝试");
					}

				} catch (Exception e) {
					// Any exception while parsing or binding, such as a Gson failure or a null
					// list, ends up here.
					ToastView.toast("服务器异常");
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
				ToastView.toast("服务器异常,请检查一下网络" + strMsg);
			};
		});
	}

	@Override
	public void onItemClick(View view, int index) {
		// The slide type string picks the target: "1" opens a web view, "2" a channel pager and
		// "3" a comment pager, each given the slide's addressid. Any other type does nothing.
		switch (adapter.getListRollpicsBeans().get(index).getTypeid_api()) {

		case "1":
			WebViewActivity.launch(this, adapter.getListRollpicsBeans().get(index).getAddressid());
			break;
		case "2":
			Intent it = new Intent(this, ViewPagerChannelActivity.class);
			it.putExtra("url", bean.getRollpics().get(index).getAddressid());
			this.startActivity(it);
			break;
		case "3":
			Intent it1 = new Intent(this, ViewPagerCommentActivity.class);
			it1.putExtra("url", bean.getRollpics().get(index).getAddressid());
			startActivity(it1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.seachTopIv_middlemain:
			Intent itmiddle = new Intent(this, SearchModifyActivity.class);
			startActivity(itmiddle);
			break;
		case R.id.l_middlemain_all:
			Intent it = new Intent(this, AllActivity.class);
			// Shortcuts read channel URLs by position (0 all, 1 video, 2 pictures, 3 articles), so
			// the list needs at least four entries.
			it.putExtra("url", bean.getChannel().get(0));
			it.putExtra("where", 0);
			it.putExtra("title", "全部");
			startActivity(it);
			break;
		case R.id.l_middlemain_vedio:
			Intent itvedio = new Intent(this, VideoChannelActivity.class);
			itvedio.putExtra("url", bean.getChannel().get(1));
			startActivity(itvedio);
			break;
		case R.id.l_middlemain_img:
			Intent itpic = new Intent(this, PictureChannelActivity.class);
			itpic.putExtra("url", bean.getChannel().get(2));
			startActivity(itpic);
			break;
		case R.id.l_middlemain_context:
			Intent itcontext = new Intent(this, AllActivity.class);
			itcontext.putExtra("url", bean.getChannel().get(3));
			itcontext.putExtra("where", 1);
			itcontext.putExtra("title", "文章");
			startActivity(itcontext);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Double press to exit. A press at 10000 ms shows the toast; a second press at 11500 ms
		// (gap 1500) exits, but one at 12500 ms (gap 2500) shows the toast again and resets the
		// timer.
		if (System.currentTimeMillis() - cur_millis > 2000) {
			Toast.makeText(this, "再按一次退出 ", Toast.LENGTH_SHORT).show();
			cur_millis = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}

	}

}
