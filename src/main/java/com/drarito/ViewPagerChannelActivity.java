/*
 * Lists the content of one tag channel in a pull-to-refresh RecyclerView and lets a logged-in user
 * subscribe to it. viewInit parses a method name, a tag id and a page size out of the url extra,
 * then loads page 1. Scrolling near the end loads the next page, and pulling down clears the list
 * and reloads page 1. After a successful page load, issub asks the server whether the user follows
 * the tag and sets the subscribe button's label. That label alone decides whether a tap adds or
 * deletes the subscription.
 */
package com.drarito;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.drarito.channel.ChannelAdapter;
import com.drarito.channel.ViewPagerChannelBean;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.weight.ToastView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerChannelActivity extends AppCompatActivity implements
        PullToRefreshBase.OnRefreshListener2<RecyclerView>, View.OnClickListener {
    private PtrRecyclerView recyclerview_viewpagerchannel;
    private ChannelAdapter adapter;
    /**
     * Filled by viewInit from the url extra. method is the fourth slash-separated segment, and
     * first and number are the first and third underscore-separated parts of the fifth.
     */
    private String[] urlSegments;
    private String method;
    private String url = "";
    private String[] num;
    private String first;
    private String number;
    private TextView tv_viewpagerchannel_back;
    private TextView tv_viewpagerchannel_subscribe;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_channel);
        viewInit();
    }

    public void viewInit() {
        tv_viewpagerchannel_back = (TextView) findViewById(R.id.tv_viewpagerchannel_back);
        tv_viewpagerchannel_back.setOnClickListener(this);
        url = getIntent().getStringExtra("url");
        urlSegments = url.split("\\/");
        num = urlSegments[4].split("_");
        method = urlSegments[3];
        first = num[0];
        number = num[2];
        tv_viewpagerchannel_subscribe = (TextView) findViewById(R.id.tv_viewpagerchannel_subscribe);
        tv_viewpagerchannel_subscribe.setOnClickListener(this);
        recyclerview_viewpagerchannel = (PtrRecyclerView)
                findViewById(R.id.recyclerview_viewpagerchannel);
        recyclerview_viewpagerchannel.setLayoutManager(new LinearLayoutManager(this));
        recyclerview_viewpagerchannel.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerview_viewpagerchannel.setOnRefreshListener(this);
        recyclerview_viewpagerchannel.setOnScrollListener(listener);
        adapter = new ChannelAdapter(this, "");
        recyclerview_viewpagerchannel.setAdapter(adapter);
        // Checks user for null before reading its id. A missing user or an id below 1 gives an
        // empty uid.
        if (UserCenter.getIns().user == null) {
            uid = "";
        } else if (UserCenter.getIns().user.getUserId() < 1) {
            uid = "";
        } else {
            uid = String.valueOf(UserCenter.getIns().user.getUserId());
        }

        getData(method, first, 1, number, uid);
    }

    /**
     * pager is the last page requested. isTopicLoading is true from the start of getData until a
     * callback ends, so the scroll listener does not stack requests.
     */
    private int pager = 1;
    private boolean isTopicLoading = false;
    //监听recyclerview滚动
    RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Prefetches when the last visible position reaches the fourth item from the end while
            // scrolling down. With 20 items it fires once position 16 shows, raises pager to the
            // next page and requests it. Requiring dy > 0 keeps upward scrolls from triggering a
            // load.
            int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
            if (lastVisibleItem >= totalItemCount - 4 && dy > 0) {
                if (!isTopicLoading) {
                    getData(method, first, ++pager, number, uid);
                }
            }
        }
    };

    /**
     * 获取专题
     *
     * @param method url里面的方法
     * @param first  id
     * @param page   当前页数
     * @param num    每页条数
     * @param uid    userId
     */
    public void getData(String method, String first, int page, String num, String uid) {
        // Raised before sending, so further scroll loads are skipped until a callback lowers the
        // flag.
        isTopicLoading = true;
        NetService.getIns().getMore(method, first, page, num, uid, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Result result = getResult(response);
                // On OK the data object is mapped to ViewPagerChannelBean, and its tag name
                // becomes the back button text and the adapter's channel name. A null or empty
                // content list only shows a toast and leaves the adapter untouched. The
                // subscription check runs only on OK.
                if ("OK".equals(result.getMessage())) {
                    Gson gson = new Gson();
                    ViewPagerChannelBean json = gson.fromJson(result.getData(), ViewPagerChannelBean.class);
                    tv_viewpagerchannel_back.setText(json.getTag_name());
                    adapter.setChannelname(json.getTag_name());
                    if (json.getContent() == null || json.getContent().isEmpty()) {
                        ToastView.toast("敬请期待");
                    } else {
                        adapter.setList(json.getContent());
                        adapter.notifyDataSetChanged();
                    }
                    issub(first, uid);
                } else {
                    ToastView.toast("请稍候重试" + result.getMessage());
                }
                // Both callbacks end the refresh indicator and clear the loading flag.
                recyclerview_viewpagerchannel.onRefreshComplete();
                isTopicLoading = false;
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                recyclerview_viewpagerchannel.onRefreshComplete();
                ToastView.toast("请稍候重试" + strMsg);
                isTopicLoading = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_viewpagerchannel_subscribe:
                // Login is checked through getUserId at tap time rather than through the uid from
                // viewInit. uid is then refreshed, so the current user's id is sent.
                if (UserCenter.getIns().getUserId() < 1) {
                    LoginActivity.launch(this);
                    ToastView.toast("请先登陆");
                } else {
                    uid = String.valueOf(UserCenter.getIns().getUserId());
                    // The label holds the subscription state. The subscribe label sends add, the
                    // unsubscribe label sends delete, and any other text sends nothing.
                    if (tv_viewpagerchannel_subscribe.getText().toString().equals("订阅")) {
                        Subscrip(uid, first, UserCenter.getIns().user.getUserName(), "add");
                    } else if (tv_viewpagerchannel_subscribe.getText().toString().equals("取消订阅")) {
                        Subscrip(uid, first, UserCenter.getIns().user.getUserName(), "delete");
                    }
                }
                break;
            case R.id.tv_viewpagerchannel_back:
                finish();
                break;
        }
    }

    /**
     * 列表的下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Clears the list and resets pager before reloading page 1, so later scroll loads count up
        // from 2 again.
        adapter.clearList();
        pager = 1;
        getData(method, first, 1, number, uid);
    }

    /**
     * 列表的上拉加载
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
    }

    /**
     * 解析最外层
     */
    public Result getResult(String response) {
        // Any JSONException is printed and the partly filled Result is returned. A failure at data
        // or code leaves message unset, and the callers' "OK".equals check then treats the
        // response as failed.
        Result result = new Result();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Reads "data" first so a response without it fails before any field is set. Code and
            // message are required as well; a missing token is read as empty.
            jsonObject.getJSONObject("data");
            result.setCode(jsonObject.getString("code"));
            result.setMessage(jsonObject.getString("message"));
            result.setToken(jsonObject.optString("token"));
            JSONObject jo = jsonObject.getJSONObject("data");
            result.setData(jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void issub(String tagid, String uid) {
        // Parses the response a second time to read data.subscription. "0" shows the subscribe
        // label and any other value shows the unsubscribe label. A non-OK message or a network
        // failure only shows a toast and leaves the label as it was.
        NetService.getIns().isSubscrip(tagid, uid, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Result result = getResult(response);
                if ("OK".equals(result.getMessage())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jo = jsonObject.getJSONObject("data");
                        String subscription = jo.getString("subscription");
                        if ("0".equals(subscription)) {
                            tv_viewpagerchannel_subscribe.setText("订阅");
                        } else {
                            tv_viewpagerchannel_subscribe.setText("取消订阅");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastView.toast("请稍后再试");
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                ToastView.toast("请稍后再试");
            }
        });
    }

    /**
     * 订阅或取消订阅
     */
    public void Subscrip(String uid, String id, String username, final String op) {
        // op is final so the anonymous callback can read it. On message OK the label flips to the
        // opposite action: add leads to the unsubscribe label and delete to the subscribe label.
        // Any other message changes nothing and shows no toast, and a response without message is
        // printed as a JSONException.
        NetService.getIns().Subscrip(uid, id, username, op, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("message").equals("OK")) {
                        if ("add".equals(op)) {
                            tv_viewpagerchannel_subscribe.setText("取消订阅");
                        } else {
                            tv_viewpagerchannel_subscribe.setText("订阅");
                        }
                        ToastView.toast("操作成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                ToastView.toast("请稍后再试");
            }
        });
    }
}
