/*
 * Drives the personal page, switching it between a logged-in look (avatar, nickname, logout,
 * favorites and subscriptions) and a logged-out look (register and login buttons), and routing
 * taps to the related screens. onResume reads UserCenter's login state each time the screen comes
 * back, so a login finished on another screen shows up on return. The logout dialog clears the
 * user and applies the logged-out look itself, because no onResume follows while the page stays
 * open. A second back press within two seconds of the first leaves the page.
 */
package com.drarito.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarito.BaseActivity;
import com.drarito.R;
import com.drarito.user.LoginActivity;
import com.drarito.user.RegistActivity;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class MineActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.AvaterIV_mine)
    private ImageView AvaterIV;
    @ViewInject(id = R.id.UserNameTv_mine)
    private TextView UserNameTv;
    @ViewInject(id = R.id.exitLL_mine)
    private LinearLayout exitLL;

    @ViewInject(id = R.id.wellTv_mine)
    private TextView wellTv;
    @ViewInject(id = R.id.registerBt_mine)
    private Button registerBt;
    @ViewInject(id = R.id.loginBt_mine)
    private Button loginBt;
    @ViewInject(id = R.id.settingLL_mine)
    private LinearLayout settingLL;
    @ViewInject(id = R.id.collection_mine)
    private LinearLayout collection_mine;
    /**
     * Carries no ViewInject annotation, so onCreate looks it up by hand after setContentView.
     */
    private LinearLayout Subscribe_mine;

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always counts as long ago.
     */
    private long cur_millis;

    /**
     * Every clickable view is wired to this activity's onClick. Subscribe_mine must be found
     * before its listener is set, since it is not injected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity);

        settingLL.setOnClickListener(this);
        exitLL.setOnClickListener(this);
        AvaterIV.setOnClickListener(this);
        UserNameTv.setOnClickListener(this);
        registerBt.setOnClickListener(this);
        loginBt.setOnClickListener(this);
        collection_mine.setOnClickListener(this);
        Subscribe_mine=(LinearLayout)findViewById(R.id.Subscribe_mine);
        Subscribe_mine.setOnClickListener(this);
    }

    /**
     * Rebuilds the visible state from UserCenter on every return to the foreground, so the page
     * follows logins and logouts made on other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (UserCenter.getIns().isLogin()) {
            registerBt.setVisibility(View.GONE);
            loginBt.setVisibility(View.GONE);
            wellTv.setVisibility(View.GONE);
            AvaterIV.setVisibility(View.VISIBLE);
            UserNameTv.setVisibility(View.VISIBLE);
            exitLL.setVisibility(View.VISIBLE);
            collection_mine.setVisibility(View.VISIBLE);
            Subscribe_mine.setVisibility(View.VISIBLE);

            // Nickname and avatar come from the cached user. The image options are built around
            // the default avatar drawable.
            UserNameTv.setText(UserCenter.getIns().getUser().getNickName());
            ImageLoadingUtil.loadingImg(AvaterIV, UserCenter.getIns().getUser().getHeadUrl(), ImageLoadingUtil.getImageOptions(R.drawable.avatar_defalut_icon));
            Log.e("","获取缓存里的"+UserCenter.getIns().getUser().getHeadUrl());


        } else {
            registerBt.setVisibility(View.VISIBLE);
            loginBt.setVisibility(View.VISIBLE);
            UserNameTv.setVisibility(View.VISIBLE);
            AvaterIV.setVisibility(View.GONE);
            UserNameTv.setVisibility(View.GONE);
            exitLL.setVisibility(View.GONE);
            collection_mine.setVisibility(View.GONE);
            Subscribe_mine.setVisibility(View.GONE);

        }

    }

    /**
     * The avatar and the nickname lead to the same user page with the "mine" tag. Register is
     * started for a result with request code 0; the other entries use plain starts.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.AvaterIV_mine:
                UserPagerActivity.launch(this, "mine");
                break;
            case R.id.UserNameTv_mine:
                UserPagerActivity.launch(this, "mine");
                break;
            case R.id.registerBt_mine:
                Intent it1 = new Intent(this, RegistActivity.class);
                startActivityForResult(it1, 0);
                break;
            case R.id.loginBt_mine:
                LoginActivity.launch(this);
                break;
            case R.id.collection_mine:
                Intent it = new Intent(this, CollectionActivity.class);
                startActivity(it);
                break;
            case R.id.Subscribe_mine:
                Intent subscribeIntent=new Intent(this,SubscribeActivity.class);
                startActivity(subscribeIntent);
                break;
            case R.id.settingLL_mine:
                SettingActivity.launch(this);
                break;
            case R.id.exitLL_mine:

                // Confirming logout clears the stored user and hides the logged-in views right
                // away, because a dialog over this screen does not trigger onResume when it
                // closes.
                AlertDialog dlg = new AlertDialog.Builder(this)
                        .setTitle("你确定要出海吗？")
                        .setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserCenter.getIns().clearUser();
                                registerBt.setVisibility(View.VISIBLE);
                                loginBt.setVisibility(View.VISIBLE);
                                wellTv.setVisibility(View.VISIBLE);
                                AvaterIV.setVisibility(View.GONE);
                                UserNameTv.setVisibility(View.GONE);
                                exitLL.setVisibility(View.GONE);
                                MineActivity.this.Subscribe_mine.setVisibility(View.GONE);
                                collection_mine.setVisibility(View.GONE);

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dlg.show();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Example: a first press at 10 000 ms with cur_millis 0 differs by more than 2000, so it only
     * toasts and records 10 000. A press at 11 500 falls within 2000 and finishes through super; a
     * press at 12 500 would toast again.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - this.cur_millis > 2000L) {
            Toast.makeText(this, "再按一次退出 ", Toast.LENGTH_SHORT).show();
            this.cur_millis = System.currentTimeMillis();
        } else
            super.onBackPressed();
    }

}
