/*
 * Shows a pull-to-refresh list of content pages fetched over the network, with the request
 * described by the "url" intent extra. onCreate builds the views, reads the user id and requests
 * page 1 through getData. Each reply is parsed by getResult, converted to a ContentBean with Gson
 * and handed to the adapter. The scroll listener asks for the next page near the end of the list,
 * and a header pull clears the list and asks for page 1 again. The page and isTopicLoading fields
 * are shared by these paths, and the screen stays awake while the activity is in the foreground.
 */
package com.drarito.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
import com.drarito.weight.PullToRefreshView.OnHeaderRefreshListener;
import com.drarito.weight.ToastView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChannelTestActivity extends AppCompatActivity implements
        OnClickListener, OnHeaderRefreshListener {

    private PullToRefreshView pull_videochannel_test;
    private ListView listview_video_test;
    private VideoChannelTestAdapter adapter;

    /**
     * Set just before each request and cleared in both callbacks; only the scroll listener checks
     * it to avoid overlapping page loads.
     */
    private boolean isTopicLoading = false;
    private RelativeLayout r_video_layout_test;
    private String url="";
    private URLmachining machining;
    /**
     * Number of the last page requested; it moves up before a scroll load and back down when that
     * load fails.
     */
    private int page=1;
    /**
     * Sent with every request; stays "" for a user id below 1.
     */
    private String uid = "";

    /**
     * Dim-screen wake lock, created here, acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_channel_test);
        viewInit();
    }


    private void viewInit() {
        url = getIntent().getStringExtra("url");
        machining=URLmachining.getInstance();
        // The singleton parses the intent URL, and its method, first and number fields then feed
        // every getData call.
        machining.machining(getIntent().getStringExtra("url"));
        findViewById(R.id.tv_video_back_test).setOnClickListener(this);
        pull_videochannel_test = (PullToRefreshView) findViewById(R.id.pull_videochannel_test);
        pull_videochannel_test.setOnHeaderRefreshListener(this);
        listview_video_test = (ListView) findViewById(R.id.listview_video_test);
        adapter = new VideoChannelTestAdapter(this);
        listview_video_test.setAdapter(adapter);
        listview_video_test.setOnScrollListener(srcolllistener);

        // For example, a user id of 42 is sent as "42", while 0 or a negative id is sent as "".
        if (UserCenter.getIns().getUserId()<1) {
            uid="";
        }else{
            uid=String.valueOf(UserCenter.getIns().getUserId());
        }
        getData(machining.method,machining.first, page, machining.number,uid);

        // Wake-lock setup is wrapped so a failure here is only printed and does not stop the
        // activity from starting.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持常亮
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_video_back_test:
                finish();
                break;
        }
    }
    /**
     * Every request goes through this method with the parsed URL parts and the page number. Both
     * callbacks end both refresh indicators and clear isTopicLoading, so later scroll loads are
     * not blocked.
     */
    private void getData(String method,String first,int pageNumber,String numbers,String userId) {

        isTopicLoading = true;
        NetService.getIns().getMore(method, first, pageNumber, numbers, userId, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                Result result = getResult(t);
                if ("OK".equals(result.getMessage())) {
                    Gson gson = new Gson();
                    ContentBean bean = gson.fromJson(result.getData(), ContentBean.class);
                    // This page's content is appended to the adapter list; a header refresh clears
                    // the list first.
                    adapter.setList(bean.getContent());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastView.toast("请重新尝试");
                    // A reply whose message is not "OK" counts as a failure. For example, a failed
                    // load of page 3 sets page back to 2, so the next scroll asks for 3 again.
                    page--;
                }
                // Both indicators are ended because the same callback serves header refreshes and
                // scroll loads.
                pull_videochannel_test.onFooterRefreshComplete();
                pull_videochannel_test.onHeaderRefreshComplete();
                isTopicLoading = false;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("请重新尝试" + strMsg);
                page--;
                pull_videochannel_test.onFooterRefreshComplete();
                pull_videochannel_test.onHeaderRefreshComplete();
                isTopicLoading = false;
            }
        });
    }


    /**
     * Any JSONException stops parsing at the failing field and the partly filled Result is still
     * returned, so a missing "data", "code" or "message" leaves the later fields unset. A missing
     * "token" is read as "".
     */
    public Result getResult(String ret) {
        Result result = new Result();
        try {
            JSONObject object = new JSONObject(ret);
            // The "data" object is read before anything else, so a reply without it leaves the
            // message unset and onSuccess takes the failure branch.
            object.getJSONObject("data");
            result.setCode(object.getString("code"));
            result.setMessage(object.getString("message"));
            result.setToken(object.optString("token"));

            result.setData(object.getJSONObject("data").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressLint("NewApi")
    AbsListView.OnScrollListener srcolllistener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {


        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            if (view.getLastVisiblePosition() > adapter.getCount() - 2
                    && adapter.getCount() > 9 && isTopicLoading == false) {
                // Loads the next page once the last visible row reaches the final item, only when
                // more than 9 rows are shown and no request is in flight. The page counter is
                // incremented before the call and taken back if the request fails.
                getData(machining.method,machining.first, ++page, machining.number,uid);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, so the wake lock is held only while the activity is
        // resumed.
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any exception from releasing the lock is caught and printed, so onPause always finishes.
        try{
        mWakeLock.release();

    }catch(Exception e){
        e.printStackTrace();
    }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Reloads page 1 into an emptied list, and the next scroll load asks for page 2.
        adapter.clearList();
        page = 1;
        getData(machining.method,machining.first, 1, machining.number,uid);
    }

}
