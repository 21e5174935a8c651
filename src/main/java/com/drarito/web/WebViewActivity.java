/*
 * Shows one web page, given by URL, in an embedded web view. The screen has a load progress bar, a
 * spinning refresh icon, a retry overlay when a load fails, and a back key that steps through the
 * page history. launch stores the URL in the "url" extra; onCreate reads it back, sets up the view
 * and attaches a chrome client and a page client. Those two clients share the showProgress flag: a
 * finished page clears it, a link followed inside the page sets it again, and the progress
 * callback keeps the bar hidden while it is false. Downloads are passed to other apps through a
 * view intent.
 */
package com.drarito.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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

import com.drarito.BaseActivity;
import com.drarito.R;

import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class WebViewActivity extends BaseActivity {
    private ProgressBar pb;
    private CustomWebView webView;
    private ImageView refushIV;
    // 显示进度
    public boolean showProgress = true;
    /**
     * Read from the "url" extra in onCreate and given once to loadUrl; it stays null if the screen
     * was started without that extra.
     */
    private String url = null;
    /**
     * No findViewById call here assigns this field; it is bound through the ViewInject id, and
     * onCreate sets its click listener right after setContentView.
     */
    @ViewInject(id = R.id.backIv_webview)
    private TextView backIv;

    /**
     * A null or empty URL still builds the intent but starts nothing, so the caller gets no screen
     * and no message in that case.
     */
    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        if (!TextUtils.isEmpty(url)) {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        url = getIntent().getStringExtra("url");
        backIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
        pb = (ProgressBar) findViewById(R.id.pb_webview);
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports, so
        // newProgress can be passed straight to setProgress.
        pb.setMax(100);
        webView = (CustomWebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // After a page has finished loading, later progress reports keep the bar hidden
                // until a link inside the page turns showProgress back on.
                if (!showProgress) {
                    pb.setVisibility(View.GONE);
                } else {
                    // For example, 40 makes the bar visible again if it was gone and fills it to
                    // 40 of 100, while 100 hides the bar.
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

        refushIV = (ImageView) findViewById(R.id.refushIV);
        // The pivot is 0.5 of the icon's own width and height, so it spins about its centre, one
        // linear turn every 800 ms, repeated with no end until onPageFinished stops it.
        final Animation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(800);
        refushIV.setAnimation(rotateAnimation);

        webView.setWebViewClient(new WebViewClient() {
            // Holds the error overlay inflated by the latest failure; the page-start, retry and
            // touch handlers all remove this same instance.
            private View ivErr;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each load takes away the overlay of a failed one; a new failure adds it anew.
                view.removeView(ivErr);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Resetting the animation and setting its repeat count to zero stops the endless
                // spin; the icon is then hidden, so its refresh click can only be used before the
                // first page finishes.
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
                ivErr = LayoutInflater.from(WebViewActivity.this).inflate(
                        R.layout.network_set_view, null);
                // Matching the parent in both directions makes the overlay cover the whole web
                // view.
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
                                // Drops the overlay and loads the URL that failed, rather than
                                // whatever page the view last held.
                                view.removeView(ivErr);
                                webView.loadUrl(failingUrl);
                            }
                        });
                // A touch anywhere else on the overlay removes it and reloads the current page;
                // returning true consumes the touch so nothing beneath the overlay receives it.
                ivErr.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        view.removeView(ivErr);
                        webView.reload();
                        return true;
                    }
                });
                // The web view is a ViewGroup, so the overlay is added as its child and drawn
                // above the page.
                view.addView(ivErr);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Turns the progress bar back on for the new page and loads the link in this same
                // view; returning true tells the view that the load has been handled here.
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

    private String getSign(Context mContext) {
        List<PackageInfo> apps = mContext.getPackageManager()
                .getInstalledPackages(64);
        Iterator<PackageInfo> iter = apps.iterator();
        while (iter.hasNext()) {
            PackageInfo packageinfo = iter.next();
            String packageName = packageinfo.packageName;

            if (packageName.equals("com.mrguof.youyu")) {
                return packageinfo.signatures[0].toCharsString();
            }
        }
        return null;
    }

    // 下载监听
    public class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps one page back in the web history and hides the bar, or closes the screen once
        // there is no history left. Either way it returns true so the key counts as handled; any
        // other key or action returns false.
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
