/*
 * Shows an article in a web view, with a bar below it of like, dislike, favourite, reply and share
 * counters taken from the RecinmmendEitiy passed to launch. The web view part uses the same flow
 * as the plain web screen: a progress bar driven by showProgress, a spinning refresh icon, a retry
 * overlay on errors, downloads passed to other apps, and a back key that steps through the
 * history. onCreate reads the url, entity and position extras and then calls viewInit, which reads
 * entity at once and so needs it to be non-null. Taps on the counters go through onClick to
 * LikeOrCollection. That method sends the user to login when no user id is set. Otherwise it sends
 * the action with NetService, and when getResult yields code "200" it updates the counter text,
 * colour and icon.
 */
package com.drarito.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.comment.CommentActivity;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.ShareActivity;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.weight.ToastView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick switch serves the back icon and all five
 * counters.
 */
public class WebViewArticleActivity extends Activity implements OnClickListener {
    private ProgressBar pb;
    private CustomWebView webView;
    private ImageView refushIV;
    // 显示进度
    public boolean showProgress = true;
    private String url = null;

    /**
     * These counters show numbers as text; LikeOrCollection parses that text back to an int, so
     * each must hold a plain integer before a tap succeeds.
     */
    private TextView likeTv_comment_webarticle, dislikeTv_comment_webarticle, collection_comment_webarticle, replayTv_comment_webarticle, sharedTv_comment_webarticle;
    /**
     * Read from the serializable "entity" extra. Its like, dislike and favourite flags hold "1"
     * when already set, and a successful favourite toggle changes is_fav in place.
     */
    private RecinmmendEitiy entity;
    /**
     * Only passed on to CommentActivity; it is 0 when the extra is missing.
     */
    private int position = 0;

    /**
     * The entity goes in as a serializable extra and is read back with getSerializableExtra. A
     * null or empty URL builds the intent but starts nothing.
     */
    public static void launch(Activity activity, String url, RecinmmendEitiy entity, int position) {
        Intent intent = new Intent(activity, WebViewArticleActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("entity", entity);
        intent.putExtra("position", position);
        if (!TextUtils.isEmpty(url)) {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_article);
        Intent it = getIntent();
        url = it.getStringExtra("url");
        entity = (RecinmmendEitiy) it.getSerializableExtra("entity");
        position = it.getIntExtra("position", 0);
        viewInit();
    }

    private void viewInit() {
        findViewById(R.id.backIv_webviewarticle).setOnClickListener(this);
        likeTv_comment_webarticle = (TextView) findViewById(R.id.likeTv_comment_webarticle);
        // When the flag is "1", the counter turns pink with the filled icon; null, empty or any
        // other value keeps the layout's default look. setBounds is needed because
        // setCompoundDrawables draws a drawable at the bounds it already has, here its minimum
        // size.
        if (entity.getIs_like() != null && !entity.getIs_like().isEmpty()) {
            if (entity.getIs_like().equals("1")) {
                likeTv_comment_webarticle.setTextColor(Color.parseColor("#f68d91"));
                Drawable likeDrawable = ContextCompat.getDrawable(this,
                        R.drawable.new_zan_fen);
                likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(),
                        likeDrawable.getMinimumHeight());
                likeTv_comment_webarticle.setCompoundDrawables(likeDrawable, null, null,
                        null);
            }
        }
        likeTv_comment_webarticle.setText(entity.getLike());
        likeTv_comment_webarticle.setOnClickListener(this);

        dislikeTv_comment_webarticle = (TextView) findViewById(R.id.dislikeTv_comment_webarticle);
        // Same rule as the like counter, using the dislike flag and icon.
        if (entity.getIs_unlike() != null && !entity.getIs_unlike().isEmpty()) {
            if ("1".equals(entity.getIs_unlike())) {
                dislikeTv_comment_webarticle.setTextColor(Color.parseColor("#f68d91"));
                Drawable dislikeDrawable = ContextCompat.getDrawable(this,
                        R.drawable.new_cai_fen);
                dislikeDrawable.setBounds(0, 0,
                        dislikeDrawable.getMinimumWidth(),
                        dislikeDrawable.getMinimumHeight());
                dislikeTv_comment_webarticle.setCompoundDrawables(dislikeDrawable, null,
                        null, null);
            }
        }
        dislikeTv_comment_webarticle.setText(entity.getUnlike());
        dislikeTv_comment_webarticle.setOnClickListener(this);

        collection_comment_webarticle = (TextView) findViewById(R.id.collection_comment_webarticle);
        // Same rule again for the favourite counter, using is_fav.
        if (entity.getIs_fav() != null && !entity.getIs_fav().isEmpty()) {
            if ("1".equals(entity.getIs_fav())) {
                collection_comment_webarticle.setTextColor(Color.parseColor("#f68d91"));
                Drawable collectionDrawable = ContextCompat.getDrawable(this,
                        R.drawable.new_collection_fen);
                collectionDrawable.setBounds(0, 0,
                        collectionDrawable.getMinimumWidth(),
                        collectionDrawable.getMinimumHeight());
                collection_comment_webarticle.setCompoundDrawables(collectionDrawable, null,
                        null, null);
            }
        }
        // Concatenating with an empty string turns the favourite count into text before it is
        // shown.
        collection_comment_webarticle.setText(entity.getFavnum() + "");
        collection_comment_webarticle.setOnClickListener(this);

        replayTv_comment_webarticle = (TextView) findViewById(R.id.replayTv_comment_webarticle);
        replayTv_comment_webarticle.setText(entity.getReplynum());
        replayTv_comment_webarticle.setOnClickListener(this);

        sharedTv_comment_webarticle = (TextView) findViewById(R.id.sharedTv_comment_webarticle);
        sharedTv_comment_webarticle.setOnClickListener(this);
        pb = (ProgressBar) findViewById(R.id.pbarticle);
        // A maximum of 100 matches the 0 to 100 range of onProgressChanged.
        pb.setMax(100);
        webView = (CustomWebView) findViewById(R.id.webviewarticle);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        // JavaScript is on, zoom and the wide viewport are off, and downloads go to the listener
        // at the end of this class.
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once a page has finished, later progress reports only keep the bar hidden, until
                // a link inside the page turns showProgress back on.
                if (!showProgress) {
                    pb.setVisibility(View.GONE);
                } else {
                    // For example, 60 shows the bar again if it was gone and fills it to 60, while
                    // 100 hides it.
                    if (newProgress == 100) {
                        pb.setVisibility(View.GONE);
                    } else {
                        if (View.GONE == pb.getVisibility()) {
                            pb.setVisibility(View.VISIBLE);
                        }
                        pb.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            }
        });

        refushIV = (ImageView) findViewById(R.id.refushIVarticle);
        // Spins the refresh icon about its own centre, one linear turn every 800 ms with no end,
        // until onPageFinished stops it.
        final Animation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(800);
        refushIV.setAnimation(rotateAnimation);

        webView.setWebViewClient(new WebViewClient() {
            // Holds the latest error overlay; the page-start, retry and touch handlers all remove
            // this same instance.
            private View ivErr;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each load takes away the overlay of a failed one; a new failure adds it anew.
                view.removeView(ivErr);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the spin and hides the icon, so the refresh click at the end of viewInit
                // only works before the first page finishes; it also turns off the progress bar
                // for later reports.
                rotateAnimation.reset();
                rotateAnimation.setRepeatCount(0);
                refushIV.setVisibility(View.GONE);
                showProgress = false;
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                // A new overlay is inflated and added on every error; a retry removes it first.
                ivErr = LayoutInflater.from(WebViewArticleActivity.this).inflate(
                        R.layout.network_set_view, null);
                // Matching the parent makes the overlay cover the whole web view.
                ivErr.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                ivErr.findViewById(R.id.setBt).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent;
                                // Devices above API level 10 open the general settings screen;
                                // older ones open the wireless settings component directly.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    intent = new Intent(Settings.ACTION_SETTINGS);
                                } else {
                                    intent = new Intent();
                                    ComponentName component = new ComponentName(
                                            "com.android.settings",
                                            "com.android.settings.WirelessSettings");
                                    intent.setComponent(component);
                                    intent.setAction(Intent.ACTION_VIEW);
                                }
                                startActivity(intent);
                            }
                        });
                ivErr.findViewById(R.id.setBt2).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Drops the overlay and loads the URL that failed.
                                view.removeView(ivErr);
                                webView.loadUrl(failingUrl);
                            }
                        });
                // A touch anywhere else on the overlay removes it and reloads the current page;
                // returning true consumes the touch.
                ivErr.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        view.removeView(ivErr);
                        webView.reload();
                        return true;
                    }
                });
                // The web view is a ViewGroup, so the overlay is added as a child drawn over the
                // page.
                view.addView(ivErr);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Turns the bar back on and keeps the link in this view; returning true marks the
                // load as handled here.
                showProgress = true;
                view.loadUrl(url);
                return true;
            }
        });

        refushIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy comes last because the web view cannot be used after it.
        webView.clearFormData();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv_webviewarticle:
                finish();
                break;
            case R.id.likeTv_comment_webarticle:
                // Like is one-way: if the entity is already marked "1", the user only gets a
                // toast; otherwise a "list" request is sent with click "1".
                if ("1".equals(entity.getIs_like())) {
                    ToastView.toast("您已经操作过了");
                } else {
                    LikeOrCollection(likeTv_comment_webarticle, "list", String.valueOf(UserCenter.getIns()
                            .getUserId()), String.valueOf(entity.getBlogid()), "1");
                }
                break;
            case R.id.dislikeTv_comment_webarticle:
                if ("1".equals(entity.getIs_unlike())) {
                    ToastView.toast("您已经操作过了");
                } else {
                    // Dislike uses the same "list" type as like, but with click "0", which
                    // LikeOrCollection handles in its dislike branch.
                    LikeOrCollection(dislikeTv_comment_webarticle, "list",
                            String.valueOf(UserCenter.getIns().getUserId()),
                            String.valueOf(entity.getBlogid()), "0");
                }
                break;
            case R.id.collection_comment_webarticle:
                // Favourite toggles: a favourited entity sends click "0" to remove it, any other
                // state sends "1" to add it, and a successful reply updates is_fav so the next tap
                // goes the other way.
                if ("1".equals(entity.getIs_fav())) {
                    LikeOrCollection(collection_comment_webarticle, "fav",
                            String.valueOf(UserCenter.getIns().getUserId()),
                            String.valueOf(entity.getBlogid()), "0");

                } else {
                    LikeOrCollection(collection_comment_webarticle, "fav", String.valueOf(UserCenter
                            .getIns().getUserId()), String.valueOf(entity.getBlogid()), "1");
                }
                break;
            case R.id.replayTv_comment_webarticle:
                // Opens the comment screen for this entity, passing on the position it arrived
                // with.
                CommentActivity.launch(this, entity, position);

                break;
            case R.id.sharedTv_comment_webarticle:

                ShareActivity.launch(this, entity);
                break;
            default:
                break;
        }

    }

    /**
     * type is "list" for like and dislike or "fav" for favourite, and click is "1" or "0"; view is
     * the counter that is updated only after the server answers with code "200".
     */
    public void LikeOrCollection(final TextView view, final String type, String uid,
                                 String oid, final String click) {

        // A user id below 1 means no one is logged in: the login screen opens with a toast and no
        // request is sent.
        if (UserCenter.getIns().getUserId() < 1) {
            LoginActivity.launch(this);
            ToastView.toast("请先登陆");
        } else {

            NetService.getIns().getLikeOrCollection(type, uid, oid, click,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // getResult returns a Result even when parsing fails, so a missing or
                            // unreadable code gives null here; "200".equals then yields false and
                            // the retry toast is shown.
                            if ("200".equals(getResult(t).getCode())) {
                                if (type.equals("list")) {
                                    // With type "list", click "1" is a like and any other click is
                                    // a dislike. Both add one to their own counter, for example
                                    // "12" becomes "13", and switch to pink with the matching
                                    // filled icon.
                                    if (click.equals("1")) {
                                        view.setText((Integer.parseInt(view.getText().toString()) + 1) + "");
                                        view.setTextColor(Color.parseColor("#f68d91"));
                                        Drawable zanDrawable = ContextCompat.getDrawable(WebViewArticleActivity.this,
                                                R.drawable.new_zan_fen);
                                        zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
                                        view.setCompoundDrawables(zanDrawable, null, null, null);
                                    } else {
                                        view.setText((Integer.parseInt(view.getText().toString()) + 1) + "");
                                        view.setTextColor(Color.parseColor("#f68d91"));
                                        Drawable caiDrawable = ContextCompat.getDrawable(WebViewArticleActivity.this,
                                                R.drawable.new_cai_fen);
                                        caiDrawable.setBounds(0, 0, caiDrawable.getMinimumWidth(), caiDrawable.getMinimumHeight());
                                        view.setCompoundDrawables(caiDrawable, null, null, null);
                                    }
                                } else if (type.equals("fav")) {

                                    // Adding a favourite sets is_fav to "1", adds one to the count
                                    // and turns it pink; removing sets it to "0", takes one off
                                    // (for example "5" becomes "4") and goes back to grey with the
                                    // outline icon.
                                    if (click.equals("1")) {
                                        entity.setIs_fav("1");
                                        view.setText((Integer.parseInt(view.getText().toString()) + 1) + "");
                                        view.setTextColor(Color.parseColor("#f68d91"));
                                        Drawable favDrawable = ContextCompat.getDrawable(WebViewArticleActivity.this,
                                                R.drawable.new_collection_fen);
                                        favDrawable.setBounds(0, 0, favDrawable.getMinimumWidth(), favDrawable.getMinimumHeight());
                                        view.setCompoundDrawables(favDrawable, null, null, null);
                                    } else {
                                        entity.setIs_fav("0");
                                        view.setText((Integer.parseInt(view.getText().toString()) - 1) + "");
                                        view.setTextColor(Color.parseColor("#a7ada5"));
                                        Drawable favDrawable = ContextCompat.getDrawable(WebViewArticleActivity.this,
                                                R.drawable.new_collection_hui);
                                        favDrawable.setBounds(0, 0, favDrawable.getMinimumWidth(), favDrawable.getMinimumHeight());
                                        view.setCompoundDrawables(favDrawable, null, null, null);
                                    }
                                }
                            } else {
                                ToastView.toast("请稍候重试");
                            }

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // A network failure only shows the retry toast; the counter and entity
                            // stay unchanged.
                            ToastView.toast("请稍候重试");
                        }

                    });
        }
    }

    /**
     * Keys are read in order (code, message, token, then the data array saved as text). A missing
     * key throws at that point and leaves the later fields unset; for example, with no "token"
     * key, code and message are set but data is not. The JSONException is only printed, and the
     * partly filled Result is still returned.
     */
    public Result getResult(String json) {
        Result result = null;
        try {
            result = new Result();
            JSONObject jsonRoot = new JSONObject(json);
            result.setCode(jsonRoot.getString("code"));
            result.setMessage(jsonRoot.getString("message"));
            result.setToken(jsonRoot.getString("token"));
            JSONArray jsonArray = jsonRoot.getJSONArray("data");
            result.setData(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 下载监听
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps one page back in the web history and hides the bar, or closes the screen once
        // there is no history left. It returns true in both cases; any other key or action returns
        // false.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && keyCode == KeyEvent.KEYCODE_BACK) {

            if (webView.canGoBack()) {
                webView.goBack();
                pb.setVisibility(View.GONE);

            } else {
                finish();

            }
            return true;
        }

        return false;
    }
}
