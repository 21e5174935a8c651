/*
 * Embeds a video player with a timed scrolling-comment (danmaku) overlay inside a LinearLayout
 * that shows one list item's video at a time. bindData stores the target item, calls init to build
 * the layout, overlay and a new Player, and then calls getdanmu. getdanmu fills danmuMap with
 * comment texts keyed by whole second and then calls getChannel. getChannel resolves the stream
 * URL, either directly or through getLetTV's base64-decoded URL, and plays starts the Player.
 * During playback the Player's time callback feeds each second's comments to the overlay, and its
 * play, pause and completion callbacks drive the overlay and stopAll, which a fetch or parse
 * failure also reaches.
 */
package com.drarito.video;

import Decoder.BASE64Decoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarito.App;
import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.net.NetService;
import com.drarito.recommend.RecommendActivity;
import com.drarito.recommend.SendDanMuActivity;
import com.drarito.util.DialoagCallBack;
import com.drarito.util.ULog;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the player surface, the danmaku overlay and two overlay buttons, and handles the clicks of
 * both buttons itself.
 */
public class VideoViewTest extends LinearLayout implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // The barrage button flips isHideDanmu, which init first seeds from the saved setting. The
        // send button opens SendDanMuActivity for the current cid, and any text it returns is
        // drawn through the two-argument addDanmaku overload.
        switch (v.getId()) {
            case R.id.barrageIv_videoview:
                isHideDanmu = !isHideDanmu;
                if (isHideDanmu) {
                    barrageIv.setImageResource(R.drawable.video_barrage_close);
                    mDanmakuView.hide();
                } else {
                    barrageIv.setImageResource(R.drawable.video_barrage_open);
                    mDanmakuView.show();
                }
                break;
            case R.id.sendDanMuIv_videoview:
                SendDanMuActivity.launch(getContext(), new DialoagCallBack() {
                    @Override
                    public void onSuccess(String text) {
                        addDanmaku(text, true);
                    }
                }, cid);
                break;
        }
    }

    /**
     * Player reads this value only when it is constructed in init or init1. Setting it later
     * therefore takes effect on the next init, and init1 always sees 0 because it runs inside the
     * constructor.
     */
    public int getHeightChange() {
        return HeightChange;
    }

    public void setHeightChange(int heightChange) {
        HeightChange = heightChange;
    }

    private int HeightChange;

    private DanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    RelativeLayout videoRL;
    SurfaceView surface_videoview;
    ImageView barrageIv;
    ImageView sendDanMuIv;

    public DanmakuView getmDanmakuView() {
        return mDanmakuView;
    }

    public void setmDanmakuView(DanmakuView mDanmakuView) {
        this.mDanmakuView = mDanmakuView;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isIsvisibily() {
        return isvisibily;
    }

    public void setIsvisibily(boolean isvisibily) {
        this.isvisibily = isvisibily;
    }

    public VideoViewTest(Context context) {
        super(context);
        init1();
    }

    public VideoViewTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        init1();
    }

    public VideoViewTest(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init1();
    }

    /**
     * Runs from every constructor, so play_url is still empty and HeightChange is 0 when this
     * Player is built. Unlike init, it sets no DrawHandler callback, no touch listener and no time
     * callback.
     */
    public void init1(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.video_myview_layout, null);
        this.addView(view);

        videoRL = (RelativeLayout) findViewById(R.id.videoRL_videoview);
        surface_videoview = (SurfaceView) findViewById(R.id.surface_videoview);
        barrageIv = (ImageView) findViewById(R.id.barrageIv_videoview);
        sendDanMuIv = (ImageView) findViewById(R.id.sendDanMuIv_videoview);
        mDanmakuView = (DanmakuView) findViewById(R.id.sv_danmaku_videoview);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_TOP, 5); // 顶部弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        // Changes the library's shared DEFAULT config object rather than a per-view copy, so these
        // settings reach every DanmakuView that uses it, and init repeats the same chain.
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f).setCacheStuffer(new SpannedCacheStuffer()).setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        // createParser falls back to an empty parser only when the stream is null; otherwise the
        // raw resource is read as a Bili-format comment file.
        mParser = createParser(getContext().getResources().openRawResource(R.raw.comments));
        mDanmakuView.prepare(mParser);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(false);

        // The send button stays hidden until a tap on the overlay opens the bottom menu.
        sendDanMuIv.setVisibility(GONE);


        barrageIv.setOnClickListener(this);
        sendDanMuIv.setOnClickListener(this);
        player = new Player(videoRL,play_url, getContext(),HeightChange);
    }

    public void init() {
        // Adds a further copy of the layout. Because findViewById searches children in order, the
        // lookups below resolve to the first attached copy, which is the one init1 added unless
        // stopAll has removed all views since.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.video_myview_layout, null);
        this.addView(view);

        barrageIv = (ImageView) findViewById(R.id.barrageIv_videoview);
        sendDanMuIv = (ImageView) findViewById(R.id.sendDanMuIv_videoview);
        mDanmakuView = (DanmakuView) findViewById(R.id.sv_danmaku_videoview);
        surface_videoview = (SurfaceView) findViewById(R.id.surface_videoview);
        videoBottomMenuLL_videoview = (LinearLayout) findViewById(R.id.videoBottomMenuLL_videoview);
        videoRL = (RelativeLayout) findViewById(R.id.videoRL_videoview);

        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_TOP, 5); // 顶部弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f).setCacheStuffer(new SpannedCacheStuffer()) // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);

        mParser = createParser(getContext().getResources().openRawResource(R.raw.comments));
        // Starts drawing only once the library reports that preparation of the parser's data has
        // finished.
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void prepared() {
                mDanmakuView.start();
            }}
        );
        mDanmakuView.prepare(mParser);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(false);

        sendDanMuIv.setVisibility(GONE);


        barrageIv.setOnClickListener(this);
        sendDanMuIv.setOnClickListener(this);
        // Taps on the overlay toggle the bottom menu and the send button, and drags are forwarded
        // to a hosting RecommendActivity.
        mDanmakuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                    // While the progress bar inside videoRL is visible, taps do not toggle the
                    // menu.
                    if (videoRL.findViewById(R.id.progressBar_videoview).getVisibility() != VISIBLE) {
                        if (!isvisibily) {
                            videoBottomMenuLL_videoview.setVisibility(View.VISIBLE);
                            sendDanMuIv.setVisibility(VISIBLE);
                            isvisibily = true;
                            if (videoBottomMenuLL_videoview
                                    .getVisibility() == View.VISIBLE) {
                                // Clearing any pending hide first means a repeated tap restarts
                                // the 6000 ms countdown instead of queueing several hides. The
                                // visibility check just above is always true right after the menu
                                // was set VISIBLE.
                                App.handler.removeCallbacks(runable);
                                App.handler.postDelayed(runable, 6000);
                            }

                        } else {
                            videoBottomMenuLL_videoview.setVisibility(View.GONE);
                            sendDanMuIv.setVisibility(GONE);
                            isvisibily = false;
                        }
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    x2 = event.getX();
                    y2 = event.getY();

                    // Compares against the ACTION_DOWN point with a 30-pixel threshold. For
                    // example, y1 = 400 and y2 = 360 gives 40 > 30 and takes the first branch,
                    // while a 20-pixel drag in either axis does nothing.
                    if (y1 - y2 > 30) {
                        if (activity != null && activity instanceof RecommendActivity) {
                            ((RecommendActivity) activity).listScrollUp();
                        }
                    } else if (y2 - y1 > 30) {
                        if (activity != null && activity instanceof RecommendActivity) {
                            ((RecommendActivity) activity).listScrollUp();
                        }
                    } else if (x1 - x2 > 30) {

                    }

                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (activity != null && activity instanceof RecommendActivity) {
                        ((RecommendActivity) activity).listScrollOff();

                    }
                }

                // Consumes the event only in landscape; in portrait it returns false and the touch
                // is not consumed.
                if (VideoViewTest.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    return true;
                else
                    return false;
            }
        });
        player = new Player(videoRL, play_url, getContext(), HeightChange);
        // Converts the playback time in milliseconds to whole seconds, for example 12750 ms gives
        // t = 12. The current guard ensures each second's list is added once even when the
        // callback fires several times within that second. A second skipped between two callbacks,
        // such as 11900 then 13100 ms, never shows its comments, and a time of exactly 0 is
        // ignored.
        player.setCallbackTime(new Player.CallbackTime() {

            @Override
            public void currentTime(int time) {
                ULog.d("发弹幕"+time);
                if (time != 0) {
                    int t = time / 1000;
                    if (current != t) {
                        current = t;
                        if (danmuMap.containsKey(t)) {
                            for (String text : danmuMap.get(t)) {
                                addDanmaku(text);
                                ULog.d("发弹幕"+time+","+text);
                            }
                        }
                    }

                }
            }
        });
        // The saved overlay preference defaults to true, meaning the comments are shown.
        if (SettingUtil.getTagBolean("danmu_settting", true)) {
            barrageIv.setImageResource((R.drawable.video_barrage_open));
            mDanmakuView.show();
            isHideDanmu = false;
        } else {
            barrageIv.setImageResource((R.drawable.video_barrage_close));
            mDanmakuView.hide();
            isHideDanmu = true;
        }
    }

    /**
     * Restores the thumbnail, marks position as -1, stops the player and overlay, detaches every
     * child including the layout from init1, and hides the view. Any exception is swallowed, so a
     * failing step, such as thumbnailView still being null before any bindData, silently skips the
     * remaining steps.
     */
    public void stopAll() {

        try {
            thumbnailView.setVisibility(View.VISIBLE);
            position = -1;
            player.stop();
            mDanmakuView.destroyDrawingCache();
            mDanmakuView.stop();
            removeAllViews();
            setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * x1/y1 hold the ACTION_DOWN point and x2/y2 the latest ACTION_MOVE point, and the touch
     * listener compares them.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;
    public Player player = null;
    private String play_url = "";
    /**
     * Stays -1 until bindData; getdanmu and getChannel send it as the request parameter, and
     * isNewStart compares against it.
     */
    public int cid = -1;
    private boolean isvisibily = false;
    private LinearLayout videoBottomMenuLL_videoview;
    /**
     * Set by bindData and reset to -1 by stopAll.
     */
    public int position;
    boolean isHideDanmu = false;

    /**
     * 发送弹幕
     *
     * @param text 弹幕文本
     */
    private void addDanmaku(String text) {
        // Builds a right-to-left scrolling comment due 100 ms after the overlay's current time, so
        // it enters almost at once. Its 14sp text size is converted to pixels, and it is drawn
        // white.
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.time = mDanmakuView.getCurrentTime() + 100;
        danmaku.textSize = SettingUtil.sp2px(getContext(), 14);
        danmaku.textColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmaku);

    }

    /**
     * Last whole second whose comments were dispatched. bindData resets it to -1 so that second 0
     * of a new video is not mistaken for already handled.
     */
    int current = -1;

    /**
     * 发送弹幕
     *
     * @param text 弹幕文本
     */
    private void addDanmaku(String text, boolean withShadow) {
        // Same construction as the one-argument overload but with a different colour and an
        // optional shadow; the only caller is the send-button callback in onClick.
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.time = mDanmakuView.getCurrentTime() + 100;
        danmaku.textSize = SettingUtil.sp2px(getContext(), 14);
		// Danmaku sent by the user are red, unlike the white ones loaded from the server. withShadow
		// adds a white shadow.
		danmaku.textColor = Color.RED;
        if (withShadow) {
            danmaku.textShadowColor = Color.WHITE;
        }

        mDanmakuView.addDanmaku(danmaku);

    }

    /**
     * 加载并解析练习弹幕文件
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        // A null stream yields a parser whose parse returns an empty Danmakus.
        BaseDanmakuParser parser;
        if (stream == null) {
            parser = new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        } else {
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

            try {
                loader.load(stream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }

            parser = new BiliDanmukuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            parser.load(dataSource);
        }
        return parser;
    }

    /**
     * Posted by the touch listener to auto-hide the menu. It hides only if the menu is still shown
     * and the flag agrees, so a menu already closed by a second tap is left alone.
     */
    public Runnable runable = new Runnable() {
        @Override
        public void run() {
            if (videoBottomMenuLL_videoview.getVisibility() != View.GONE
                    && isvisibily == true) {
                videoBottomMenuLL_videoview.setVisibility(View.GONE);
                sendDanMuIv.setVisibility(GONE);
                isvisibily = false;
            }
        }
    };
    public Activity activity;
    private View thumbnailView;
    /**
     * Maps a whole second to the comment texts due at that second. It is null until bindData
     * creates it, and getdanmu fills it.
     */
    private HashMap<Integer, List<String>> danmuMap = null;

    /**
     * 判断是否需要重新开始播放
     *
     * @param cid 视频cid
     */
    public boolean isNewStart(int cid) {
        // True when the view is hidden, there is no player or mediaPlayer, playback is stopped
        // while isPlayPause is not 1, or the cid differs. For example, a visible view already
        // playing the same cid returns false.
        return getVisibility() == View.GONE || player == null || player.mediaPlayer == null
                || (!player.mediaPlayer.isPlaying() && player.isPlayPause != 1) || this.cid != cid;
    }

    /**
     * When the wifi-only setting (default true) is on and the network is not wifi, only a
     * confirmation dialog is shown and the method returns. Its positive button runs the same steps
     * as below, and cancelling loads nothing. The order matters: danmuMap must exist before
     * getdanmu's callback writes to it, and setPlayingCallBack must follow init because init
     * replaces player.
     */
    public void bindData(final View view, final int cid, final Activity activity, int position) {
        if(SettingUtil.getTagBolean("wifi_settting", true) && !NetService.getIns().getCurrentNetType(activity).equals("wifi")){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("您当前网络环境不是wifi，是否继续播放");
            builder.setTitle("提示");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("继续", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VideoViewTest.this.thumbnailView = view;
                    VideoViewTest.this.position = position;
                    VideoViewTest.this.cid = cid;
                    VideoViewTest.this.activity = activity;
                    danmuMap = new HashMap<Integer, List<String>>();

                    init();
                    setVisibility(VISIBLE);
                    getdanmu();
                    player.setPlayingCallBack(new Player.PlayingCallBack() {

                        @Override
                        public void playing() {
                            mDanmakuView.resume();
                        }

                        @Override
                        public void pause() {
                            mDanmakuView.pause();
                        }

                        // On completion the activity is forced back to portrait before everything
                        // is torn down.
                        @Override
                        public void complate() {
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            stopAll();
                        }
                    });
                    // Cleared last, after a fresh init, so the time callback dispatches from the
                    // first second of the new video.
                    current = -1;
                }
            });
            builder.create().show();
            return;
        }

        thumbnailView = view;
        this.position = position;
        this.cid = cid;
        this.activity = activity;
        danmuMap = new HashMap<Integer, List<String>>();

        init();
        setVisibility(VISIBLE);
        getdanmu();
        player.setPlayingCallBack(new Player.PlayingCallBack() {

            @Override
            public void playing() {
                mDanmakuView.resume();
            }

            @Override
            public void pause() {
                mDanmakuView.pause();
            }

            @Override
            public void complate() {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                stopAll();
            }
        });


        current = -1;
    }

    /**
     * 获取评论数据
     */
    public void getdanmu() {

        // Requests the comment list for cid. The video URL is requested through getChannel only
        // after this list has been parsed, and a non-OK message, a JSON error or a network failure
        // each shows a toast and calls stopAll.
        NetService.getIns().getDSmethod("BulletScreen", String.valueOf(cid), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject j1 = new JSONObject(t);
                    if (j1.getString("message").equals("OK")) {
                        JSONArray jsona = j1.getJSONArray("data");
                        for (int i = 0; i < jsona.length(); i++) {
                            JSONObject obj = jsona.getJSONObject(i);
                            // Rounds the start time up to a whole second, so 3.2 lands under key 4
                            // while 3.0 stays under key 3. Texts that share a key are appended to
                            // one list.
                            int start = (int) Math.ceil(obj.getDouble("start"));
                            String text = obj.getString("txt");
                            if (danmuMap.containsKey(start)) {
                                danmuMap.get(start).add(text);
                            } else {
                                List<String> list = new ArrayList<String>();
                                list.add(text);
                                danmuMap.put(start, list);
                            }
                        }
                        getChannel();
                    } else {
                        ToastView.toast("数据解析异常");
                        stopAll();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastView.toast("数据解析异常");
                    stopAll();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("数据解析异常");
                stopAll();
            }
        });
    }

    /**
     * 获取播放来源
     */
    public void getChannel() {
        // On an OK reply, the one special source value is resolved through getLetTV, and any other
        // source is played directly. A non-OK message is ignored without a toast or teardown.
        NetService.getIns().getDSmethod("PalyPage", String.valueOf(cid), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject j1 = new JSONObject(t);
                    if (j1.getString("message").equals("OK")) {
                        JSONObject jsonObject = j1.getJSONObject("data");
                        String videoUrl = jsonObject.getString("url");
                        if (jsonObject.getString("source").equals("letv")) {
                            getLetTV(videoUrl);
                        } else {
                            play_url = videoUrl;
                            plays();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastView.toast("数据解析异常");
                    stopAll();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("数据解析异常");
                stopAll();
            }
        });
    }

    /**
     * Shows videoRL, then waits 1000 ms on a Handler tied to the calling thread's looper before
     * handing play_url to the current player.
     */
    public void plays() {
        ULog.d("播放视频" + play_url);
        videoRL.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                player.playUrl(play_url);

            }
        }, 1000);

    }

    /**
     * 获取乐视网视频源
     */
    public void getLetTV(String url) {
        // The waiting dialog opened here is closed in both the success and the failure callback. A
        // failure shows a toast but does not call stopAll, unlike the parse-error path.
        DialogTools.showWaittingDialog(getContext());
        NetService.getIns().getLetTvURl(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                DialogTools.closeWaittingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject video_list = data.getJSONObject("video_info");
                    // Takes main_url from the first quality entry present under media, checking
                    // the three keys in the order they appear here. If none of them is present,
                    // main_url stays empty and the branch below tears everything down.
                    JSONObject video_1 = video_list.getJSONObject("media").optJSONObject("super");
                    String main_url = "";

                    if (video_1 != null) {
                        main_url = video_1.getJSONObject("play_url").getString("main_url");
                    } else {
                        JSONObject video_2 = video_list.getJSONObject("media").optJSONObject("hign");
                        if (video_2 != null) {
                            main_url = video_2.getJSONObject("play_url").getString("main_url");
                        } else {
                            JSONObject video_3 = video_list.getJSONObject("media").optJSONObject("low");
                            if (video_3 != null) {
                                main_url = video_3.getJSONObject("play_url").getString("main_url");
                            }
                        }
                    }

                    if (TextUtils.isEmpty(main_url)) {
                        ToastView.toast("视频源获取失败");
                        stopAll();
                    } else {
                        ULog.d("乐视解码：" + "1" + main_url);
                        String url = getFromBASE64(main_url);
                        ULog.d("乐视解码：" + "2" + url);
                        play_url = url;
                        plays();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopAll();
                    ToastView.toast("数据源解析异常");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("加载失败");
                DialogTools.closeWaittingDialog();
            }
        });
    }

    /**
     * Base64解码
     */
    public static String getFromBASE64(String s) {
        if (s == null)
            return null;
        String s1 = null;
        final BASE64Decoder decoder = new BASE64Decoder();
        try {
            byte byte_1[] = decoder.decodeBuffer(s);
            s1 = new String(byte_1);
        } catch (Exception e) {
        }
        return s1;
    }

    /**
     * 设置布局大小
     */
    public void setLayoutParams(int with, int height) {
        ViewGroup.LayoutParams linearParams = videoRL.getLayoutParams();
        linearParams.width = with;
        linearParams.height = height;

        videoRL.setLayoutParams(new LinearLayout.LayoutParams(with, height));
        surface_videoview.setLayoutParams(linearParams);
    }
}
