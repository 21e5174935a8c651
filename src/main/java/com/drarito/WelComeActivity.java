/*
 * Splash screen that shows a welcome image and then opens MainActivity. It starts loading the
 * image URL cached in settings, asks the server for the current one and, when that differs, loads
 * the new picture and caches its URL. Once an image load finishes or fails,
 * AnimateFirstDisplayListener runs one of two scale animations, and the end of either animation
 * launches MainActivity and finishes this screen. A failed or unusable server reply leads straight
 * on only when no image URL is cached. Page-time analytics are reported by hand in onResume and
 * onPause.
 */
package com.drarito;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.drarito.net.NetService;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.util.ULog;
import com.drarito.util.Util;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class WelComeActivity extends BaseActivity implements
        Animation.AnimationListener {

    /**
     * Bound through afinal's ViewInject annotation to the view with id img_welcome.
     */
    @ViewInject(id = R.id.img_welcome)
    ImageView img_welcome;

    /**
     * Shared by every image load here, so each completed or failed load starts an animation and so
     * leads to navigation.
     */
    private SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.welcome_activity);
        MobclickAgent.setDebugMode(false);
        // 关闭自动的Activity页面统计，页面统计在onResume/onPause中手动进行
        MobclickAgent.openActivityDurationTrack(false);
        SettingUtil.SetDisplayMetrics(this);
        // The URL cached on an earlier launch is shown at once; with none cached, the screen waits
        // for the server reply.
        String img = SettingUtil.getTagString("welcome_img");
        if (!TextUtils.isEmpty(img)) {
            ImageLoadingUtil.loadingImg(img_welcome, img, animateFirstListener);
        }

        getData();
        new Util(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WelCome");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WelCome");
        MobclickAgent.onPause(this);
    }

    public void getData() {
        NetService.getIns().Welcome(new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject json = new JSONObject(t);
                    // Only a message of exactly "OK" counts; anything else is sent to onFailure
                    // with the server's message.
                    if ("OK".equals(json.getString("message"))) {
                        String img = json.getJSONObject("data")
                                .getString(
                                        "first_pic");
                        // An unchanged URL needs no reload, because the load started in onCreate
                        // already drives the animation; a new URL is loaded and stored so the next
                        // launch can show it at once.
                        if (!SettingUtil.getTagString("welcome_img").equals(
                                img)) {
                            Log.e("", "!!!!!!!!!!" + img);
                            ULog.d("bbbbbb" + SettingUtil.getTagString("welcome_img"));
                            ImageLoadingUtil.loadingImg(img_welcome, img, animateFirstListener);
                            SettingUtil.setTagString(
                                    "welcome_img", img);

                        }

                    } else {
                        // Calling onFailure directly reuses its rule for when to leave the screen.
                        onFailure(null, 0, json.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(e, 0, t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On failure (or a reply other than "OK", or one that cannot be read) the app
                // leaves only when there is no cached image; otherwise the cached image's
                // animation end does the navigation.
                if (TextUtils.isEmpty(SettingUtil.getTagString("welcome_img"))) {
                    MainActivity.launch(WelComeActivity.this);
                    WelComeActivity.this.finish();
                }
            }
        });

    }

    /**
     * Runs the exit animation once the image is loaded (or has failed to load), alternating between
     * the two kinds across launches by flipping the stored "animal" flag.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {


        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(loadedImage);
            }
            // 动画类型
            if (SettingUtil.getTagBolean("animal")) {
                aniam2();
            } else {
                aniam();
            }
            SettingUtil.setTagBolean("animal",
                    !SettingUtil.getTagBolean("animal"));
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Without the image (offline, and not on disk) the animation still runs and leads on.
            onLoadingComplete(imageUri, view, null);
        }

    }

    /**
     * Animation built by aniam from resources.
     */
    private Animation scaleAnimation = null;
    ScaleAnimation start_anima;  //启动界面的动画

    /**
     * Loads the scale animation from resources; fill-after keeps the final frame, and setAnimation
     * leaves the start to the view's next draw instead of starting it here.
     */
    public void aniam() {
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_scale);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(this);
        img_welcome.setAnimation(scaleAnimation);

    }

    private void aniam2() {
        // Shrinks from 102% to 100% around the bottom-right corner (pivot 1.0 of its own size on
        // both axes) over 2000 ms.
        start_anima = new ScaleAnimation(1.02f, 1.f, 1.02f, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        start_anima.setDuration(2000);
        start_anima.setAnimationListener(this);
        img_welcome.startAnimation(start_anima);

    }

    /**
     * Both animations report here; this opens MainActivity and closes the splash.
     */
    @Override
    public void onAnimationEnd(Animation arg0) {
        MainActivity.launch(this);
        finish();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

}
