/*
 * Shows one channel's items as a list that pages in from the network, using the "url", "title" and
 * "where" extras of the starting intent. The "url" extra is handed to the URLmachining singleton,
 * and its method, first and number fields then serve as request parameters for every fetch.
 * getData sends the request through NetService, getResult unpacks the JSON envelope, and the
 * "data" object is parsed by Gson and appended to the adapter. Scrolling near the end fetches the
 * next page, pulling down starts again from page 1, and the random button switches to
 * "RandChannelPage" and stops scroll paging. The screen is kept on, and a dim wake lock is held
 * from onResume to onPause.
 */
package com.drarito.all;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.drarito.R;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.user.UserCenter;
import com.drarito.util.URLmachining;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AllActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<RecyclerView>, View.OnClickListener {

    private TextView tv_all_title;
    private ContextRecommendModifyAdapter adapter;

    private PtrRecyclerView recyclerview_all;
    private URLmachining machining;
    private TextView tv_all_random;
    /**
     * Page to request next; pre-incremented before each scroll or random fetch and reset to 1 on
     * pull-down.
     */
    private int page = 1;
    private String uid = "";
    /**
     * Set when a request starts and cleared in both callbacks; only the scroll listener checks it,
     * so scrolling never fires a second fetch while one is in flight.
     */
    private boolean isTopicLoading = false;
    private int where = 0;
    /**
     * Cleared by the random button so scrolling stops fetching normal pages; pull-down sets it
     * again.
     */
    private boolean loadMore=true;
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all);
        where = getIntent().getIntExtra("where", 0);
        viewInit();
    }

    /**
     * 控件初始化
     */
    private void viewInit() {
        machining=URLmachining.getInstance();
        // Must run before the first getData, which reads the method, first and number fields.
        machining.machining(getIntent().getStringExtra("url"));
        findViewById(R.id.tv_allback).setOnClickListener(this);
        tv_all_title = (TextView) findViewById(R.id.tv_all_title);
        tv_all_title.setText(getIntent().getStringExtra("title"));
        tv_all_random = (TextView) findViewById(R.id.tv_all_random);
        tv_all_random.setOnClickListener(this);

        recyclerview_all = (PtrRecyclerView) findViewById(R.id.recyclerview_all);
        recyclerview_all.setLayoutManager(new LinearLayoutManager(this));
        recyclerview_all.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerview_all.setOnScrollListener(listener);
        adapter = new ContextRecommendModifyAdapter(this, where);
        recyclerview_all.setAdapter(adapter);
        recyclerview_all.setOnRefreshListener(this);
        // A user id below 1 counts as not logged in, and an empty uid is sent.
        if (UserCenter.getIns().getUserId() < 1) {
            uid = "";
        } else {
            uid = String.valueOf(UserCenter.getIns().getUserId());
        }
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).
                    newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first load shows no waiting dialog; closing it in the callbacks has nothing to
        // close.
        getData(machining.method, machining.first, 1, machining.number, uid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Releasing a wake lock that is not currently held throws a RuntimeException, which is
            // caught here.
            mWakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(loadMore) {
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                // Fetches once the last visible row is within four of the end while scrolling
                // down; with 20 rows, last visible index 16 gives 16 >= 16. dy > 0 keeps upward
                // scrolls and zero-offset layout passes from triggering it.
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                    if (isTopicLoading) {
                    } else {
                        getData(machining.method, machining.first, ++page, machining.number, uid);
                    }
                }
            }
        }
    };

    /**
     * 频道下面的文章
     *
     */
    private void getData(String method, String first, int page, String num, String uid) {
        // Set before the request goes out, so scroll events during the call see it.
        isTopicLoading = true;
        NetService.getIns().getMore(method, first, page, num, uid, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e("", t + "");
                Result result = getResult(t);

                // Success is judged by the message text "OK", not by the code field.
                if ("OK".equals(result.getMessage())) {
                    Gson gson = new Gson();
                    ContentBean bean = gson.fromJson(result.getData(), ContentBean.class);
                    // setList appends, so pages build up; callers clear the adapter first when
                    // they want a fresh list.
                    adapter.setList(bean.getContent());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastView.toast("请重新尝试");
                }
                // Both callbacks end the refresh indicator, close the dialog and clear the loading
                // flag, so the next scroll can fetch again.
                recyclerview_all.onRefreshComplete();
                DialogTools.closeWaittingDialog();
                isTopicLoading = false;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                recyclerview_all.onRefreshComplete();
                DialogTools.closeWaittingDialog();
                ToastView.toast("请重新尝试" + strMsg);
                isTopicLoading = false;
            }

        });
    }

    public Result getResult(String jsonstr) {
        Result result = new Result();
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(jsonstr);
            jsonObject.getJSONObject("data");
            result.setCode(jsonObject.getString("code"));
            result.setMessage(jsonObject.getString("message"));
            // Token is optional; optString gives an empty string when it is absent.
            result.setToken(jsonObject.optString("token"));
            JSONObject jsonObjData = jsonObject.getJSONObject("data");
            // The data object goes back to a string so onSuccess can hand it to Gson.
            result.setData(jsonObjData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Turns scroll paging back on after a random load, empties the list and restarts from page
        // 1 with a waiting dialog.
        loadMore=true;
        adapter.clearList();
        DialogTools.showWaittingDialog(this);
        page = 1;
        getData(machining.method, machining.first, 1, machining.number, uid);
    }

    /**
     * The mode is PULL_FROM_START, so paging comes from the scroll listener, not this callback.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_allback:
                finish();
                break;
            case R.id.tv_all_random:
                // Turns off scroll paging so the random results are not followed by normal pages,
                // then fetches "RandChannelPage" with the next page number.
                loadMore=false;
                adapter.clearList();
                getData("RandChannelPage", machining.first, ++page, machining.number, uid);
                break;
        }
    }

}
