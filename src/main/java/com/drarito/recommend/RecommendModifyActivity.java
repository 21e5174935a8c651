/*
 * Shows a paged feed of recommended items, fetched through NetService, in a pull-to-refresh list.
 * Setup resolves the user id once and loads page 1 behind a waiting dialog. Scrolling near the end
 * asks for the next page. Pull-down and the refresh button both empty the adapter and start again
 * at page 1. Every response goes through getData, which parses the envelope with getResult and
 * then Gson, appends the items to the adapter, and clears isTopicLoading in both callbacks so
 * paging can continue.
 */
package com.drarito.recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.drarito.R;
import com.drarito.all.ContentBean;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.serach.SearchModifyActivity;
import com.drarito.user.UserCenter;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendModifyActivity extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    private PtrRecyclerView recyclerview_comment_modify;
    private RecommendModifyAdapter adapter;
    private ImageView img_recommend_modify_refresh;
    /**
     * Played on the refresh button only while a button-triggered refresh is pending: started in
     * onClick and cleared in onSuccess.
     */
    Animation operatingAnim;
    private int type                = 1;
    /**
     * Incremented before each scroll-triggered request and reset to 1 by both refresh paths, so it
     * always holds the last page asked for.
     */
    private int pager               = 1;          // 页号
    private ImageView seachTopIv_recommendmodify;
    private View      view;
    /**
     * Set in getData and cleared in both callbacks; only the scroll listener checks it, so a
     * refresh can still start while a page load is running.
     */
    private boolean isTopicLoading = false; // 判断是否正在加载topic
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long      cur_millis;
    /**
     * Resolved once in viewInit and passed unchanged to every request.
     */
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_modify);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.refresh);
        // A LinearInterpolator keeps the refresh animation at a constant speed instead of easing
        // in and out.
        operatingAnim.setInterpolator(new LinearInterpolator());
        viewInit();
    }

    private void viewInit() {
        recyclerview_comment_modify = (PtrRecyclerView) findViewById(R.id.recyclerview_comment_modify);
        adapter = new RecommendModifyAdapter(this);
        recyclerview_comment_modify.setLayoutManager(new LinearLayoutManager(this));
        recyclerview_comment_modify.setAdapter(adapter);
        // Only the pull-down gesture is enabled; further pages come from the scroll listener
        // rather than from onPullUpToRefresh.
        recyclerview_comment_modify.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerview_comment_modify.setOnRefreshListener(this);
        recyclerview_comment_modify.setOnScrollListener(listener);

        img_recommend_modify_refresh = (ImageView) findViewById(R.id.img_recommend_modify_refresh);
        img_recommend_modify_refresh.setOnClickListener(this);
        seachTopIv_recommendmodify = (ImageView) findViewById(R.id.seachTopIv_recommendmodify);
        seachTopIv_recommendmodify.setOnClickListener(this);
        // Ids below 1 send an empty uid: id 0 gives "", id 42 gives "42".
        if (UserCenter.getIns().getUserId() < 1) {
            uid = "";
        }else {
            uid = String.valueOf(UserCenter.getIns().getUserId());
        }
        // Closed by either callback of the getData request below.
        DialogTools.showWaittingDialog(this);
        getData("RecommendPage", 1, uid);
    }

    /**
     * 自动上拉加载
     */
    RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Example: with 20 items loaded, a request fires once position 16 becomes visible
            // while dy > 0; scrolling up never triggers one.
            int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
            // dy>0 表示向下滑动
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                if (!isTopicLoading) {
                    getData("RecommendPage", ++pager, uid);
                }
            }
        }
    };

    /**
     * @param method
     *            首页type参数
     * @param p
     *            当前列表的页面数
     */
    public void getData(String method, final int p, String uid) {
        // The flag is set before the asynchronous call, so further onScrolled events during the
        // same fling don't request more pages.
        isTopicLoading = true;
        NetService.getIns().getRecommend(method, p, uid, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Result result = getResult(t);
                Gson gson = new Gson();
                // If getResult hit a JSONException, result.getData() is whatever Result holds by
                // default, so content can be null; the spinner, dialog and animation are still
                // stopped and isTopicLoading cleared, so scroll paging goes on.
                ContentBean content = gson.fromJson(result.getData(), ContentBean.class);
                if (content != null) {
                    // 判读加载下来的返回数据是否正确
                    if (content.getContent() != null && !content.getContent().isEmpty()) {
                        // setList appends, so scroll pages accumulate; only the refresh paths
                        // empty the list first.
                        adapter.setList(content.getContent());
                        adapter.notifyDataSetChanged();
                    }else {
                        ToastView.toast("敬请期待");
                    }
                }
                // Runs for every successful response, including empty pages, so the pull-down
                // spinner and the waiting dialog always stop.
                recyclerview_comment_modify.onRefreshComplete();
                DialogTools.closeWaittingDialog();
                // The button animation is only started by onClick, so the initial load and scroll
                // paging skip clearAnimation.
                if (operatingAnim != null && operatingAnim.hasStarted() && img_recommend_modify_refresh != null) {
                    img_recommend_modify_refresh.clearAnimation();
                }
                isTopicLoading = false;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                recyclerview_comment_modify.onRefreshComplete();
                // The adapter list is left as it was, and pager keeps its incremented value.
                ToastView.toast(strMsg);
                DialogTools.closeWaittingDialog();
                isTopicLoading = false;
            }
        });
    }

    /**
     * Parses the envelope into a Result; any missing key but the token, or a non-object "data",
     * throws JSONException, which is only printed, leaving the remaining fields unset.
     */
    public Result getResult(String data) {
        Result result = new Result();
        JSONObject object;
        try {
            object = new JSONObject(data);
            JSONObject dataOb = object.getJSONObject("data");
            result.setCode(object.getString("code"));
            result.setMessage(object.getString("message"));
            result.setToken(object.optString("token"));
            result.setData(object.getJSONObject("data").toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Clears data and resets paging before the request; note this path passes "RecommendPage/",
        // unlike the initial load and the refresh button.
        adapter.clearList();
        pager = 1;
        getData("RecommendPage/", 1, uid);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seachTopIv_recommendmodify:
                Intent it = new Intent(this, SearchModifyActivity.class);
                startActivity(it);
                break;
            case R.id.img_recommend_modify_refresh:
                // The animation is started before the request and stopped in onSuccess.
                img_recommend_modify_refresh.startAnimation(operatingAnim);
                adapter.clearList();
                // Notifying here empties the visible list at once, before the new page 1 arrives.
                adapter.notifyDataSetChanged();
                pager = 1;
                getData("RecommendPage", 1, uid);
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Example: with cur_millis at 9000, a press at 10000 (1000 ms later) exits; a press at
        // 12500 shows the toast again and moves cur_millis forward.
        if(System.currentTimeMillis()-cur_millis> 2000 ){
            Toast.makeText(this,"再按一次退出 ",Toast.LENGTH_SHORT).show();
            cur_millis = System.currentTimeMillis();
        }else{
            super.onBackPressed();
        }
    }
}
