/*
 * Settings screen holding two stored on/off switches, a cache wipe, a feedback entry and two web
 * pages. Each CheckBox writes its state through SettingUtil under its own key whenever it changes,
 * and both switches default to on when nothing is stored. Clearing the cache asks for confirmation
 * and shows a waiting dialog. It then runs the wipe on a new thread and posts to a Handler that
 * closes the dialog and toasts on the main thread. Feedback opens only for a logged-in user and
 * sends others to login.
 */
package com.drarito.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarito.BaseActivity;
import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.CacheUtil;
import com.drarito.web.WebViewActivity;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import net.tsz.afinal.annotation.view.ViewInject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.clearLL_setting)
    LinearLayout clearLL;
    @ViewInject(id = R.id.backIv_setting)
    ImageView backIv;
    @ViewInject(id = R.id.userProtocolLL_setting)
    LinearLayout userProtocolLL;
    @ViewInject(id = R.id.aboutLL_setting)
    LinearLayout aboutLL;
    @ViewInject(id = R.id.yijianLL_setting)
    LinearLayout yijianLL;
    @ViewInject(id = R.id.danmuCb_setting)
    CheckBox danmuCb;
    @ViewInject(id = R.id.wifiCb_setting)
    CheckBox wifiCb;

    /**
     * Entry point for other screens. It starts a plain intent with no extras.
     */
    public static void launch(Activity activity) {

        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settting_activity);

        clearLL.setOnClickListener(this);
        backIv.setOnClickListener(this);
        userProtocolLL.setOnClickListener(this);
        aboutLL.setOnClickListener(this);
        yijianLL.setOnClickListener(this);

        // Listeners are attached before the stored values are restored below, so a setChecked that
        // changes a box writes the same value straight back under its key.
        danmuCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingUtil.setTagBolean("danmu_settting", isChecked);
            }
        });
        wifiCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingUtil.setTagBolean("wifi_settting", isChecked);
            }
        });
        // The default of true means a first run shows both switches on.
        if (SettingUtil.getTagBolean("danmu_settting", true)) {
            danmuCb.setChecked(true);
        } else {
            danmuCb.setChecked(false);
        }
        if (SettingUtil.getTagBolean("wifi_settting", true)) {
            wifiCb.setChecked(true);
        } else {
            wifiCb.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv_setting:
                finish();
                break;
            case R.id.clearLL_setting:
                //弹框提示清楚缓存
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("你确定要清除本地缓存！");
                builder.setTitle("提示");
                // A null listener lets this button simply close the dialog.
                builder.setNegativeButton("稍后", null);
                builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The waiting dialog stays up until dismissHandler receives the message
                        // sent after the wipe.
                        DialogTools.showWaittingDialog(SettingActivity.this);
                        Thread t = new Thread(clearCacheRunnable);
                        t.start();
                    }
                });
                builder.create().show();
                break;
            case R.id.yijianLL_setting:
                // Feedback needs a signed-in user; anyone else is sent to the login screen
                // instead.
                if (UserCenter.getIns().isLogin())
                    IdeaActivity.launch(this);
                else
                    LoginActivity.launch(this);
                break;
            case R.id.userProtocolLL_setting:
                WebViewActivity.launch(this, "http://api.media-site.example/StaticPage/talk");
                break;
            case R.id.aboutLL_setting:
                WebViewActivity.launch(this, "http://api.media-site.example/StaticPage/about");
                break;

        }
    }

    /**
     * Runs on its own thread so the cache wipe does not block the UI. It signals the end with
     * message 0 rather than touching views itself.
     */
    private Runnable clearCacheRunnable = new Runnable() {
        @Override
        public void run() {
            CacheUtil.clearCache(CacheUtil.cacheUrl);
            dismissHandler.sendEmptyMessage(0);

        }
    };
    /**
     * Created with no looper argument while the activity is built on the main thread, so
     * handleMessage runs there and may close the dialog and show the toast.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            DialogTools.closeWaittingDialog();
            ToastView.toast("清理完成！");
        }
    };

}
