/*
 * Embeds a video player with a scrolling comment overlay (danmaku) inside a list or detail screen.
 * bindData starts the chain: it may first ask before playing off Wi-Fi, then rebuilds the views in
 * init. getdanmu loads the timed comments into danmuMap, getChannel fetches the stream address,
 * and plays hands that address to Player after a one-second delay. While the video runs, a Player
 * time callback pushes the stored comments for each elapsed second onto the DanmakuView. Taps on
 * the overlay toggle the bottom menu and send button, which hide themselves after six seconds;
 * stopAll tears everything down on completion or on any request or parse error.
 */
package com.drarito.video;

import Decoder.BASE64Decoder;

import android.annotation.SuppressLint;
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
import com.drarito.ViewPagerCommentActivity;
import com.drarito.comment.CommentActivity;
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

@SuppressLint("NewApi")
public class VideoView extends LinearLayout implements View.OnClickListener {

    /**
     * The toggle icon switches the overlay on and off, and the send icon opens SendDanMuActivity;
     * both are wired to onClick.
     */
    ImageView barrageIv, sendDanMuIv;
    RelativeLayout videoRL;
    // 弹幕
    private DanmakuView mDanmakuView;
    // 弹幕解析器
    private BaseDanmakuParser mParser;
    SurfaceView surface_videoview;
    private LinearLayout videoBottomMenuLL_videoview;
    public int position;
    /**
     * Touch coordinates: x1/y1 are recorded on ACTION_DOWN and x2/y2 on ACTION_MOVE, and the
     * listener compares them against a 30 pixel threshold.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;
    public Player player = null;
    /**
     * Empty when Player is constructed; getChannel or getLetTV fills it before plays reads it.
     */
    private String play_url = "";
    /**
     * Content id sent to both server requests and to SendDanMuActivity; isNewStart compares
     * against it to decide whether the same item is already playing.
     */
    public int cid = -1;
    /**
     * True while the bottom menu and send button are shown; the touch listener and runable read
     * and flip it together with those views' visibility.
     */
    private boolean isvisibily = false;
    boolean isHideDanmu = false;
    /**
     * Last whole second whose comments were already emitted, so each second fires only once even
     * though the time callback reports many times per second; bindData resets it to -1.
     */
    int current = -1;
    /**
     * Maps a second (start time rounded up) to every comment text due at that second; it stays
     * null until bindData replaces it with a fresh map for the new video.
     */
    private HashMap<Integer, List<String>> danmuMap = null;
    public Activity activity;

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

    public int getHeightChange() {
        return HeightChange;
    }

    public void setHeightChange(int heightChange) {
        HeightChange = heightChange;
    }

    /**
     * Passed to the Player constructor when init or init1 runs; as an int it is copied, so a later
     * setHeightChange does not reach a Player that already exists.
     */
    private int HeightChange;

    public VideoView(Context context) {
        super(context);
        init1();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init1();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init1();
    }

    /**
     * Runs from every constructor: it prepares the overlay with the bundled raw comment file and
     * creates a Player with the still-empty URL. Unlike init, it registers no draw callback, touch
     * listener or time callback.
     */
    public void init1() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.video_myview_layout, null);
        addView(view);
        videoRL = (RelativeLayout) findViewById(R.id.videoRL_videoview);
        surface_videoview = (SurfaceView) findViewById(R.id.surface_videoview);
        barrageIv = (ImageView) findViewById(R.id.barrageIv_videoview);
        sendDanMuIv = (ImageView) findViewById(R.id.sendDanMuIv_videoview);
        mDanmakuView = (DanmakuView) findViewById(R.id.sv_danmaku_videoview);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Top-fixed comments are capped at five rows; other types are left at the library default.
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_TOP, 5); // 顶部弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        // 设置弹幕样式
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3)
                .setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer()) // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
        // 设置解析器
        mParser = createParser(getContext().getResources().openRawResource(R.raw.comments));
        // No prepared callback is set here, so nothing calls start on the overlay from this path.
        mDanmakuView.prepare(mParser);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(false);
        sendDanMuIv.setVisibility(View.GONE);
        barrageIv.setOnClickListener(this);
        sendDanMuIv.setOnClickListener(this);
        // The Player draws into videoRL, which contains the SurfaceView found above.
        player = new Player(videoRL, play_url, getContext(), HeightChange);
    }

    /**
     * Called by bindData for every new video. It inflates another copy of the layout, repeats the
     * overlay setup from init1, and adds the touch handling, the per-second comment feed and the
     * saved show/hide preference.
     */
    public void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.video_myview_layout, null);
        addView(view);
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
        // 设置弹幕样式
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3)
                .setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer()) // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
        // 设置解析器
        mParser = createParser(getContext().getResources().openRawResource(R.raw.comments));
        // 设置弹幕监听
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void prepared() {
                // Drawing only begins once the parser has finished preparing, so start is called
                // from here and not right after prepare.
                mDanmakuView.start();
            }
        });
        mDanmakuView.prepare(mParser);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(false);
        sendDanMuIv.setVisibility(View.GONE);
        barrageIv.setOnClickListener(this);
        sendDanMuIv.setOnClickListener(this);
        mDanmakuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                    // While the loading progress bar is showing, taps do not toggle the menu.
                    if (videoRL.findViewById(R.id.progressBar_videoview).getVisibility() != View.VISIBLE) {
                        if (isvisibily == false) {
                            videoBottomMenuLL_videoview.setVisibility(View.VISIBLE);
                            sendDanMuIv.setVisibility(View.VISIBLE);
                            isvisibily = true;
                            // Any pending hide is removed before reposting, so only one is
                            // scheduled at a time; 3 * 2000 ms gives a six-second delay counted
                            // from the latest tap.
                            if (videoBottomMenuLL_videoview.getVisibility() == View.VISIBLE) {
                                App.handler.removeCallbacks(runable);
                                App.handler.postDelayed(runable, 3 * 2000l);
                            }
                        } else {
                            videoBottomMenuLL_videoview.setVisibility(View.GONE);
                            sendDanMuIv.setVisibility(View.GONE);
                            isvisibily = false;
                        }
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    x2 = event.getX();
                    y2 = event.getY();
                    // A vertical drag of more than 30 pixels in either direction calls
                    // listScrollUp, but only when the host is a RecommendActivity.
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
                // Lifting the finger calls listScrollOff on a RecommendActivity host, closing what
                // the move branch started.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (activity != null && activity instanceof RecommendActivity) {
                        ((RecommendActivity) activity).listScrollOff();
                    }
                }
                // In landscape the event is consumed here; in portrait false is returned so other
                // handlers can act on it.
                return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            }
        });
        player = new Player(videoRL, play_url, getContext(), HeightChange);
        player.setCallbackTime(new Player.CallbackTime() {
            @Override
            public void currentTime(int time) {
                // The reported time is in milliseconds; a time of 0 is skipped.
                ULog.d("发弹幕" + time);
                if (time != 0) {
                    // Integer division floors to seconds, for example 12345 ms gives t = 12; if
                    // current is already 12, the texts for that second are not added again.
                    int t = time / 1000;
                    if (current != t) {
                        current = t;
                        if (danmuMap.containsKey(t)) {
                            for (String text : danmuMap.get(t)) {
                                addDanmaku(text);
                                ULog.d("发弹幕" + time + "," + text);
                            }
                        }
                    }
                }
            }
        });
        // The saved preference defaults to true, so the overlay is shown unless it was turned off
        // before; isHideDanmu is kept in step so onClick flips from the right state.
        if (SettingUtil.getTagBolean("danmu_settting", true)) {
            barrageIv.setImageResource(R.drawable.video_barrage_open);
            mDanmakuView.show();
            isHideDanmu = false;
        } else {
            barrageIv.setImageResource(R.drawable.video_barrage_close);
            mDanmakuView.hide();
            isHideDanmu = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.barrageIv_videoview:
                // Flips the local flag only; unlike bindData's Wi-Fi choice, this toggle does not
                // write back to SettingUtil.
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
                // A comment sent by the user is shown straight away in red with a white shadow,
                // separate from the server comments that are shown in white.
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
     * Builds a right-to-left scrolling comment timed 100 ms after the overlay's current time, so
     * it enters just ahead of the playhead. Priority is fixed at 0 and the text size is 14 sp
     * converted to pixels.
     */
    private void addDanmaku(String text) {
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 0; // 可能会被各种过滤器过滤并隐藏显示，这里写死优先级为0
        danmaku.isLive = false;
        danmaku.time = mDanmakuView.getCurrentTime() + 100;
        danmaku.textSize = SettingUtil.sp2px(getContext(), 14);
        danmaku.textColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Same construction as the white variant, but red; withShadow adds a white text shadow.
     */
    private void addDanmaku(String text, boolean withShadow) {
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 0; // 可能会被各种过滤器过滤并隐藏显示，这里写死优先级为0
        danmaku.isLive = false;
        danmaku.time = mDanmakuView.getCurrentTime() + 100;
        danmaku.textSize = SettingUtil.sp2px(getContext(), 14);
        danmaku.textColor = Color.RED;
        if (withShadow) {
            danmaku.textShadowColor = Color.WHITE;
        }
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Posted from the touch listener to auto-hide the menu; the check skips hiding when the user
     * already closed it by tapping.
     */
    public Runnable runable = new Runnable() {
        @Override
        public void run() {
            if (videoBottomMenuLL_videoview.getVisibility() != GONE && isvisibily) {
                videoBottomMenuLL_videoview.setVisibility(GONE);
                sendDanMuIv.setVisibility(View.GONE);
                isvisibily = false;
            }
        }
    };

    /**
     * 创建弹幕解析器
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        // With no stream, an empty parser is returned so prepare still has something to load.
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }
        // Uses the library's Bili-format loader. A load error is only printed, and the parser is
        // still built from whatever data source the loader holds.
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;
    }

    /**
     * Restores the comment image on a CommentActivity or ViewPagerCommentActivity host, resets
     * position to -1, stops the Player and the overlay, removes every child view and hides this
     * view. Because the children are removed, the next bindData must re-inflate them through init.
     * Any exception ends the sequence early and is dropped.
     */
    public void stopAll() {
        try {
            if (activity instanceof CommentActivity) {
                ((CommentActivity) activity).getImg_comment().setVisibility(View.VISIBLE);
            } else if (activity instanceof ViewPagerCommentActivity) {
                ((ViewPagerCommentActivity) activity).getImg_comment_viewpager().setVisibility(View.VISIBLE);
            }
            position = -1;
            player.stop();
            mDanmakuView.destroyDrawingCache();
            mDanmakuView.stop();
            removeAllViews();
            setVisibility(View.GONE);
        } catch (Exception ex) {
        }

    }

    /**
     * Returns false only when this view is visible, the player and its mediaPlayer exist, playback
     * is running or paused (isPlayPause == 1), and cid matches. For example, a visible view
     * playing cid 7 gives false for 7 and true for 8.
     */
    public boolean isNewStart(int cid) {
        if (getVisibility() == GONE || player == null || player.mediaPlayer == null) {
            return true;
        }
        if (((player.mediaPlayer.isPlaying()) || player.isPlayPause == 1) && this.cid == cid) {
            return false;
        }
        return true;
    }

    /**
     * Starts playback for one item, recording cid, activity and position and then running init,
     * getdanmu and the Player state callbacks in that order.
     */
    public void bindData(final int cid, final Activity activity, final int position) {
        // The prompt appears only when the "wifi_settting" preference (default true) is on and the
        // network type is not "wifi"; choosing cancel leaves everything untouched.
        if (SettingUtil.getTagBolean("wifi_settting", true)
                && !NetService.getIns().getCurrentNetType(activity).equals("wifi")) {
            AlertDialog.Builder buil = new AlertDialog.Builder(activity);
            buil.setMessage("您当前网络环境不是wifi，是否继续播放");
            buil.setTitle("提示");
            buil.setNegativeButton("取消", null);
            buil.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming stores false, so later calls skip this prompt and go straight to
                    // the block below.
                    SettingUtil.setTagBolean("wifi_settting", false);
                    VideoView.this.position = position;
                    VideoView.this.cid = cid;
                    VideoView.this.activity = activity;
                    // A fresh map is made per video so comments from the previous item do not
                    // carry over; it must exist before init's time callback reads it.
                    danmuMap = new HashMap<Integer, List<String>>();
                    init();
                    VideoView.this.setVisibility(VISIBLE);
                    getdanmu();
                    player.setPlayingCallBack(new Player.PlayingCallBack() {
                        @Override
                        public void playing() {
                            // The overlay follows the player: resumed on playing, paused on pause,
                            // and on completion the activity goes back to portrait and stopAll
                            // clears the view.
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
                    // Reset last so the first second reported by the new video is treated as new.
                    current = -1;
                }
            });
            buil.create().show();
            return;
        }
        // The same setup as the dialog's continue branch, run directly when no prompt is needed.
        VideoView.this.position = position;
        VideoView.this.cid = cid;
        VideoView.this.activity = activity;
        danmuMap = new HashMap<Integer, List<String>>();
        init();
        VideoView.this.setVisibility(VISIBLE);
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

    public void getdanmu() {
        // Requests "BulletScreen" for this cid; on a response whose message is "OK", each entry's
        // "start" and "txt" are grouped by second into danmuMap.
        NetService.getIns().getDSmethod("BulletScreen", String.valueOf(cid), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject json = new JSONObject(t);
                    if (json.getString("message").equals("OK")) {
                        JSONArray dataArray = json.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            // Start times are rounded up: 3.2 becomes 4, so that comment appears
                            // when the callback's floored second reaches 4, at 4000 ms.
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

                        // The video address is requested only after the comment map is filled, so
                        // comments are in place before playback can start.
                        getChannel();

                    } else {
                        // A message other than "OK", a JSON error or a request failure each show a
                        // toast and tear the view down through stopAll.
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

    public void getChannel() {
        // Requests "PalyPage" for this cid, which returns a data object with the stream "url" and
        // its "source".
        NetService.getIns().getDSmethod("PalyPage", String.valueOf(cid), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject json = new JSONObject(t);
                    if (json.getString("message").equals("OK")) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        String videoUrl = jsonObject.getString("url");
                        String source = jsonObject.getString("source");
                        // An empty URL only shows a toast; the view stays visible and no stopAll
                        // is called.
                        if ("".equals(videoUrl)) {
                            ToastView.toast("视频源存在问题，请观看其他视频");
                        } else {
                            // A source of "letv" needs a second lookup through getLetTV; any other
                            // source is played directly.
                            if (source.equals("letv")) {
                                getLetTV(videoUrl);
                            } else {
                                play_url = videoUrl;
                                plays();
                            }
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

    public void plays() {
        ULog.d("播放视频" + play_url);
        videoRL.setVisibility(View.VISIBLE);
        // Shows the video area first and starts the Player one second later on a new Handler bound
        // to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                player.playUrl(play_url);
            }
        }, 1000);
    }

    /**
     * Looks up a playable address through getLetTvURl while a waiting dialog is shown; both
     * callbacks close it.
     */
    public void getLetTV(String url) {
        DialogTools.showWaittingDialog(getContext());
        NetService.getIns().getLetTvURl(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                DialogTools.closeWaittingDialog();
                try {
                    JSONObject video_list = new JSONObject(t).getJSONObject("data").getJSONObject("video_info");
                    // Qualities are tried in order "super", then "hign", then "low"; main_url
                    // stays empty if none exist.
                    JSONObject video_1 = video_list.getJSONObject("media").optJSONObject("super");
                    String main_url = "";
                    if (video_1 != null) {
                        main_url = video_1.getJSONObject("play_url").getString("main_url");
                    } else {
                        video_1 = video_list.getJSONObject("media").optJSONObject("hign");
                        if (video_1 != null) {
                            main_url = video_1.getJSONObject("play_url").getString("main_url");
                        } else {
                            video_1 = video_list.getJSONObject("media").optJSONObject("low");
                            if (video_1 != null) {
                                main_url = video_1.getJSONObject("play_url").getString("main_url");
                            }
                        }
                    }
                    // An empty result ends playback through stopAll, while a found address is
                    // Base64-decoded before it is played.
                    if (TextUtils.isEmpty(main_url)) {
                        ToastView.toast("视频源获取失败");
                        stopAll();
                    } else {
                        ULog.d("乐视解码：1" + main_url);
                        String url = getFromBASE64(main_url);
                        ULog.d("乐视解码：2" + url);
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
     * Returns null on null input or on any decode error; otherwise the decoded bytes become a
     * String using the platform default charset.
     */
    public static String getFromBASE64(String s) {
        if (s == null)
            return null;
        BASE64Decoder decoder = new BASE64Decoder();
        try {
            byte[] b = decoder.decodeBuffer(s);
            return new String(b);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The size is written into videoRL's current params object, videoRL then gets new LinearLayout
     * params of the same size, and the old params object, now carrying the new size, is handed to
     * the SurfaceView.
     */
    public void setLayoutParams(int screenWidth, int screenHeight) {
        ViewGroup.LayoutParams params = videoRL.getLayoutParams();
        params.width = (screenWidth);
        params.height = (screenHeight);
        videoRL.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
        surface_videoview.setLayoutParams(params);
    }
}
