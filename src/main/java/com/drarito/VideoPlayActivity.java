/*
 * Screen for one video, opened with a url extra, holding a video view in an absolute layout and a
 * pull-to-refresh list. viewInit wires the back and select buttons and both refresh directions to
 * this activity and works out the user id once. getData sends a paged request through NetService
 * with that id.
 */
package com.drarito;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import com.drarito.net.NetService;
import com.drarito.user.UserCenter;
import com.drarito.video.VideoView;
import com.drarito.weight.PullToRefreshView;

import net.tsz.afinal.http.AjaxCallBack;

public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView pull_videoplay;
    private ListView listview_videoplay;
    private AbsoluteLayout abLayout_videoplay;
    private VideoView videoViewTv_videoplay;
    /**
     * An empty string stands for no logged-in user. viewInit replaces it with the numeric id when
     * UserCenter reports an id of 1 or more.
     */
    private String uid="";
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        url= getIntent().getStringExtra("url");
        viewInit();
    }

    private void viewInit() {
        findViewById(R.id.tv_videoplay_back).setOnClickListener(this);
        findViewById(R.id.img_videoplay_select).setOnClickListener(this);
        pull_videoplay = (PullToRefreshView) findViewById(R.id.pull_videoplay);
        pull_videoplay.setOnHeaderRefreshListener(this);
        pull_videoplay.setOnFooterRefreshListener(this);
        listview_videoplay = (ListView) findViewById(R.id.listview_videoplay);
        abLayout_videoplay = (AbsoluteLayout) findViewById(R.id.abLayout_videoplay);
        videoViewTv_videoplay = (VideoView) findViewById(R.id.videoViewTv_videoplay);
        if (UserCenter.getIns().getUserId() < 1) {
            uid = "";
        } else {
            uid = String.valueOf(UserCenter.getIns().getUserId());
        }

    }

    /**
     * Passes its arguments straight to NetService.getMore. Both callbacks only run the base class
     * handlers.
     */
    public void getData(String method, String first, int page, String num, String uid) {
        NetService.getIns().getMore(method, first, page, num, uid, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
            }
        });
    }

    /**
     * Only the back button has a case. Taps on the select button match nothing in the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_videoplay_back:
                finish();
                break;
        }
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }
}
