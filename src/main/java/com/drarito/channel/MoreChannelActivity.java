/*
 * Shows one channel's list of plate items, loading further pages when the list footer is pulled
 * up. viewIint takes the request parameters from the "url" extra and keeps them in fields, sets up
 * the list and adapter, and fires the first request. onFooterRefresh then reuses those fields for
 * each later page. Each response is unwrapped by getResult, parsed with Gson into a
 * MoreChannelBean, and appended to both the local list and the adapter. Because both grow
 * together, onItemClick can index the local list by row position to open ChannelActivity.
 */
package com.drarito.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarito.R;
import com.drarito.main.MiddleMainItemAdapter;
import com.drarito.main.PlateBean;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.user.UserCenter;
import com.drarito.weight.DialogTools;
import com.drarito.weight.PullToRefreshView;
import com.drarito.weight.ToastView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreChannelActivity extends AppCompatActivity implements PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {


    private TextView tv_morechannel_title;
    private ListView listview_morechannel;
    private PullToRefreshView pull_morechannel;
    private MiddleMainItemAdapter adapter;
    private List<PlateBean> list;
    /**
     * Last page number requested; starts at 1 because viewIint loads page 1 directly.
     */
    private int page = 1;
    private String url = "";
    private String method;
    private String first;
    private String pages;
    private String number;
    private String uid;
    private String titlename = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_channel);
        viewIint();
    }

    private String[] str;
    private String[] num;

    private void viewIint() {
        list = new ArrayList<PlateBean>();
        url = getIntent().getStringExtra("url");
        // the request method is the fourth path segment, the fifth holds "first_pages_number"
        str = url.split("\\/");
        // A "url" shorter than five segments, or a fifth segment with fewer than three
        // underscore-separated parts, throws ArrayIndexOutOfBoundsException here; e.g. ".../m/1_2"
        // fails on num[2].
        num = str[4].split("_");
        method = str[3];
        first = num[0];
        pages = num[1];
        number = num[2];
        titlename = getIntent().getStringExtra("titlename");
        tv_morechannel_title = (TextView) findViewById(R.id.tv_morechannel_title);
        tv_morechannel_title.setText(titlename);
        findViewById(R.id.tv_morechannel_back).setOnClickListener(this);
        listview_morechannel = (ListView) findViewById(R.id.listview_morechannel);
        pull_morechannel = (PullToRefreshView) findViewById(R.id.pull_morechannel);
        pull_morechannel.setOnFooterRefreshListener(this);
        adapter = new MiddleMainItemAdapter(this);
        listview_morechannel.setAdapter(adapter);
        listview_morechannel.setOnItemClickListener(this);
        // A user id below 1 means nobody is logged in, so the request carries an empty uid instead
        // of a number.
        if (UserCenter.getIns().user.getUserId() < 1) {
            uid = "";
        } else {
            uid = String.valueOf(UserCenter.getIns().user.getUserId());
        }
        // The first load always asks for page 1, matching page's initial value; only
        // onFooterRefresh moves page forward.
        getData(method, first, 1, number, uid);
    }

    private void getData(String method, String first, int page, String num, String uid) {
        // The waiting dialog and the pull footer are both closed in onSuccess and in onFailure, so
        // each request ends both whichever way it finishes.
        DialogTools.showWaittingDialog(this);
        NetService.getIns().getMore(method, first, page, num, uid, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Result result = getResult(t);
                Gson gson = new Gson();
                // result.getData() is the "data" object as JSON text; if getResult could not reach
                // that field, data stays unset.
                MoreChannelBean bean = gson.fromJson(result.getData(), MoreChannelBean.class);
                // No data, or an empty or missing content list, only toasts; items already shown are
                // kept.
                if (bean == null || bean.getContent() == null || bean.getContent().size() == 0) {
                    ToastView.toast("敬请期待");
                } else {
                    // The same items go to list and to the adapter; onItemClick reads list by the
                    // clicked row's position, so the two must keep the same order and length.
                    list.addAll(bean.getContent());
                    adapter.AddContent(bean.getContent());
                    adapter.notifyDataSetChanged();
                }


                DialogTools.closeWaittingDialog();
                pull_morechannel.onFooterRefreshComplete();
            }


            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Undoes the increment made in onFooterRefresh. If the very first load fails, page
                // drops from 1 to 0, and the next pull asks for page 1 again.
                MoreChannelActivity.this.page--;
                DialogTools.closeWaittingDialog();
                // Error number and message are joined with no separator, e.g. 404 and "Not Found"
                // show as "404Not Found".
                ToastView.toast(errorNo + strMsg);
                pull_morechannel.onFooterRefreshComplete();
            }
        });


    }

    /**
     * A missing field or a non-object "data" stops parsing at that point, leaving the remaining
     * fields of the Result unset. A missing "token" is read as "".
     */
    public Result getResult(String str) {
        Result result = new Result();
        try {
            JSONObject j1 = new JSONObject(str);
            // Only checks that "data" is an object, before code, message and token are read.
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
     * 上拉加载刷新页面数据
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pre-increment so the second pull requests page 2; a request that fails takes page back,
        // so the next pull asks for the same page again.
        getData(method, first, ++page, number, uid);

    }

    /**
     * 列表点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ChannelActivity gets the clicked item's tag id, name and description, plus this screen's
        // own title.
        Intent it = new Intent(MoreChannelActivity.this, ChannelActivity.class);
        it.putExtra("id", list.get(position).getTagid());
        it.putExtra("titlename", titlename);
        it.putExtra("name", list.get(position).getTagname());
        it.putExtra("content", list.get(position).getDescription_api());
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_morechannel_back:
                finish();
                break;

            default:
                break;
        }

    }

}
