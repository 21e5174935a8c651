/*
 * Shows the signed-in user's profile (avatar, nickname, sex, city, note) and lets each row be
 * edited. The screen fills from the cached user in UserCenter through initData, then getData
 * fetches the server copy, saves it to that cache and calls initData again to redraw. Every edit
 * ends in a server call: UpdateAvater for the avatar, Modifyinformation for nickname, sex and city
 * (the nickname first passing VotifyUserName). On success each of these calls getData, so the
 * cache and the labels follow the server. The label texts double as the current values that later
 * edits send back.
 */
package com.drarito.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarito.BaseActivity;
import com.drarito.R;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.user.LoginActivity;
import com.drarito.user.User;
import com.drarito.user.UserCenter;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像编辑
 */
@SuppressLint("InlinedApi")
public class UserPagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These five views are used right after setContentView in onCreate, so they must already be
     * bound to their layout ids by then.
     */
    @ViewInject(id = R.id.backIv_userpager)
    TextView backIv;
    @ViewInject(id = R.id.headUrlIV_userpager)
    ImageView headUrlIV;
    @ViewInject(id = R.id.headUrlLL_userpager)
    LinearLayout headUrlLL;
    @ViewInject(id = R.id.nickNameTV_userpager)
    TextView nickNameTV;
    @ViewInject(id = R.id.nickNameLL_userpager)
    LinearLayout nickNameLL;

    /**
     * Looked up in viewInit. sex_userpager and location_userpager are read back as the current sex
     * and city whenever another field is edited.
     */
    private TextView sex_userpager,// 性别
            location_userpager,// 所在地
            tv_userpager_note;
    private LinearLayout sexll_userpager,// 性别
            locationll_userpager,// 所在地
            l_userpager_note;
    /**
     * Snapshot of UserCenter's user, set in initData and in getData's success path; the nickname
     * and city callbacks compare new input against it to catch unchanged values.
     */
    private User user;

    /**
     * Sends a user who is not signed in to LoginActivity instead of this screen; otherwise
     * fromcome rides along as an extra under the same key.
     */
    public static void launch(Activity activity, String fromcome) {
        if (!UserCenter.getIns().isLogin()) {
            LoginActivity.launch(activity);
        } else {
            Intent intent = new Intent(activity, UserPagerActivity.class);
            intent.putExtra("fromcome", fromcome);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_page_activity);

        // Every clickable row routes to onClick, which switches on the view id.
        headUrlLL.setOnClickListener(this);
        nickNameLL.setOnClickListener(this);
        backIv.setOnClickListener(this);
        // viewInit must run before initData, which writes to the text views that viewInit looks
        // up; getData comes last because its success path calls initData again.
        viewInit();
        initData();
        getData();
    }

    private void viewInit() {
        sex_userpager = (TextView) findViewById(R.id.sex_userpager);
        location_userpager = (TextView) findViewById(R.id.location_userpager);
        tv_userpager_note = (TextView) findViewById(R.id.tv_userpager_note);
        sexll_userpager = (LinearLayout) findViewById(R.id.sexll_userpager);
        sexll_userpager.setOnClickListener(UserPagerActivity.this);
        locationll_userpager = (LinearLayout) findViewById(R.id.locationll_userpager);
        locationll_userpager.setOnClickListener(UserPagerActivity.this);
        l_userpager_note = (LinearLayout) findViewById(R.id.l_userpager_note);
        l_userpager_note.setOnClickListener(UserPagerActivity.this);
    }

    /**
     * 请求权限处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // AndPermission gets the raw result and reports it through listener as onSucceed or
        // onFailed with the same request code.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, listener);
    }

    /**
     * 权限返回
     */
    private PermissionListener listener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode) {
            // 100 is the request code sent by the avatar branch of onClick; any other code does
            // nothing here.
            switch (requestCode) {
                case 100:
                    UploadImgActivity.launch(UserPagerActivity.this, new UploadImgActivity.OnUploadSuccess() {
                        @Override
                        public void onUploadSuccess(File file) {
                            // The picked file is uploaded for the current user id and also decoded
                            // straight into the avatar view, so the new picture shows before
                            // UpdateAvater's getData reloads the server URL.
                            UpdateAvater(String.valueOf(UserCenter.getIns().user.getUserId()), file);
                            Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                            headUrlIV.setImageBitmap(bm);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode) {
            switch (requestCode) {
                case 100:
                    ToastView.toast("请到应用设置中更改权限设置");
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv_userpager:
                // Result code 1 is the same one onBackPressed sets, so the caller sees both exits
                // alike.
                setResult(1);
                finish();
                break;
            case R.id.headUrlLL_userpager:
                // From Android 6.0 camera, storage and phone-state permissions are requested at
                // run time under code 100, and the picker opens only from onSucceed; below that
                // version they are granted at install, so the picker opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AndPermission.with(UserPagerActivity.this)
                            .requestCode(100)
                            .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                            .rationale(mRationaleListener)
                            .send();
                } else {
                    UploadImgActivity.launch(UserPagerActivity.this, new UploadImgActivity.OnUploadSuccess() {
                        @Override
                        public void onUploadSuccess(File file) {
                            UpdateAvater(String.valueOf(UserCenter.getIns().user.getUserId()), file);
                            Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                            headUrlIV.setImageBitmap(bm);
                        }
                    });
                }
                break;
            case R.id.nickNameLL_userpager:// 昵称
                UpdateNickNameActivity.launch(UserPagerActivity.this,
                        UserCenter.getIns().getUser().getNickName(),
                        new UpdateNickNameActivity.OnUpdateSuccess() {
                            @Override
                            public void onSuccess(String nick) {
                                // An unchanged name stops here with a toast; a new one must pass
                                // the server's duplicate check in VotifyUserName before it is
                                // saved.
                                if (!nick.equals(user.getNickName())) {
                                    VotifyUserName(nick);
                                } else {
                                    ToastView.toast("请勿重复修改");
                                }
                            }
                        });
                break;
            case R.id.sexll_userpager:// 性别
                dialog("请选择性别");
                break;
            case R.id.locationll_userpager:// 所在地
                // The nickname editor is reused as a plain text editor for the city; the callback
                // argument holds the new city.
                UpdateNickNameActivity.launch(UserPagerActivity.this,
                        UserCenter.getIns().getUser().getResidecity(),
                        new UpdateNickNameActivity.OnUpdateSuccess() {
                            @Override
                            public void onSuccess(String city) {
                                if (!city.equals(user.getResidecity())) {
                                    // The nickname label is sent unchanged and sex is rebuilt from
                                    // its label: "男" gives "1", anything else gives "2". The note
                                    // is sent empty.
                                    Modifyinformation(nickNameTV.getText().toString(),
                                            sex_userpager.getText().toString().equals("男") ? "1" : "2", city, "");
                                } else {
                                    ToastView.toast("请勿重复修改");
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 验证名字是否重复
     *
     * @param name
     */
    void VotifyUserName(final String name) {
        // Only a response whose code is "200" goes on to Modifyinformation, which keeps the
        // current sex and city labels; any other code reports the name as taken.
        NetService.getIns().VotifyUserName(name, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject j1 = new JSONObject(t);
                    String code = j1.getString("code");
                    if ("200".equals(code)) {
                        Modifyinformation(name,
                                sex_userpager.getText().toString().equals("男") ? "1" : "2",
                                location_userpager.getText().toString(), "");
                    } else {
                        ToastView.toast("名称重复，换个独特的名称吧");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON or has no "code" key ends here, and no update is
                    // sent.
                    ToastView.toast("出现了异常，请稍后再试");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("网络出现问题");
            }
        });
    }

    /**
     * 性别
     *
     * @param title
     */
    public void dialog(String title) {
        // Only sex changes: nickname and city come from the current labels, and the positive
        // button sends "1" for "男" while the negative sends "2" for "女".
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton("男", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Modifyinformation(nickNameTV.getText().toString(), "1", location_userpager.getText().toString(), "");
                    }
                }).setNegativeButton("女", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Modifyinformation(nickNameTV.getText().toString(), "2", location_userpager.getText().toString(), "");
                    }
                }).create();
        dlg.show();
    }

    /**
     * 权限申请
     **/
    private RationaleListener mRationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // rationale.resume lets AndPermission carry on with the request, while
            // rationale.cancel stops it.
            new AlertDialog.Builder(UserPagerActivity.this)
                    .setTitle("友好提醒")
                    .setMessage("请您接受我们的申请")
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // 如果用户继续：
                            rationale.resume();
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // 如果用户中断：
                            rationale.cancel();
                        }
                    }).show();
        }
    };

    /**
     * 修改用户信息
     *
     * @param nickname
     * @param sex
     * @param residecity
     * @param note
     */
    public void Modifyinformation(final String nickname, final String sex, final String residecity, final String note) {
        // The waiting dialog goes up before the duplicate check, so it is already showing when
        // that check stops the update with a toast.
        DialogTools.showWaittingDialog(UserPagerActivity.this);
        // Sex is a String here and is compared with getSex() from the cached user, which initData
        // treats as an int.
        if (nickname.equals(UserCenter.getIns().user.getNickName()) && sex.equals(UserCenter.getIns().user.getSex()) && residecity.equals(UserCenter.getIns().user.getResidecity())) {
            ToastView.toast("请勿重复修改");
        } else {
            NetService.getIns().ModifyInformation(String.valueOf(UserCenter.getIns().user.getUserId()), nickname, sex, residecity, note, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    final Result result = getResult(t);
                    // Only a message of exactly "OK" counts as success; a body getResult could not
                    // parse keeps Result's default message and lands in the failure branch.
                    if ("OK".equals(result.getMessage())) {
                        nickNameTV.setText(nickname);
                        // Mirrors the request: "2" shows "女" and every other value shows "男".
                        sex_userpager.setText(sex.equals("2") ? "女" : "男");
                        // An empty city leaves the label as it was; for example a sex change while
                        // the city label is "" sends "" and the label stays "".
                        if (!residecity.isEmpty()) {
                            location_userpager.setText(residecity);
                        }
                        // Reloads the server copy so the cache and the avatar follow the change;
                        // getData opens its own waiting dialog before this one is closed.
                        getData();
                        DialogTools.closeWaittingDialog();
                    } else {
                        ToastView.toast("修改失败了" + result.getMessage());
                        DialogTools.closeWaittingDialog();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    ToastView.toast("网络获取失败" + strMsg);
                    DialogTools.closeWaittingDialog();
                }
            });
        }
    }

    /**
     * Redraws every row from UserCenter's user and also refreshes the user field.
     */
    public void initData() {
        user = UserCenter.getIns().getUser();
        nickNameTV.setText(user.getNickName());
        ImageLoadingUtil.loadingImg(headUrlIV, user.getHeadUrl(),
                ImageLoadingUtil.getImageOptions(R.drawable.avatar_defalut_icon, true));
        // Only sex 1 shows "男"; any other value, 0 included, shows "女".
        sex_userpager.setText(user.getSex() == 1 ? "男" : "女");
        // A null city or note shows as an empty label rather than the text "null".
        location_userpager.setText(user.getResidecity() == null ? "" : user.getResidecity());
        tv_userpager_note.setText(user.getNote() == null ? "" : user.getNote());
    }

    /**
     * 处理json
     *
     * @param str
     * @return
     */
    public Result getResult(String str) {
        // Fields are read in order, so a body with code and message but no token still carries its
        // message, while a body that is not JSON leaves the Result untouched.
        Result result = new Result();
        try {
            JSONObject j1 = new JSONObject(str);
            result.setCode(j1.getString("code"));
            result.setMessage(j1.getString("message"));
            result.setToken(j1.getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取用户信息
     */
    public void getData() {
        // Fetches "UserInfo" for the cached user id, copies each returned field onto the cached
        // User object and saves it, then redraws through initData.
        DialogTools.showWaittingDialog(UserPagerActivity.this);
        NetService.getIns().getDSmethod("UserInfo", String.valueOf(UserCenter.getIns().user.getUserId()), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject j1 = new JSONObject(t);
                    String message = j1.getString("message");
                    if (message.equals("OK")) {
                        JSONObject j2 = j1.getJSONObject("data");
                        user = UserCenter.getIns().getUser();
                        // uid arrives as a string; a value that is not a number throws
                        // NumberFormatException, which the catch of Exception below turns into the
                        // failure toast.
                        user.setUserId(Integer.parseInt(j2.getString("uid")));
                        user.setHeadUrl(j2.getString("avatar"));
                        user.setNickName(j2.getString("nickname"));
                        user.setUserName(j2.getString("username"));
                        user.setSex(j2.getInt("sex"));// 性别
                        user.setResidecity(j2.getString("residecity"));
                        user.setNote(j2.getString("note"));
                        // The user is saved to UserCenter before initData reads it back, so the
                        // labels show what was stored.
                        UserCenter.getIns().saveUser(user);
                        initData();
                    }
                    // A message other than "OK" only closes the dialog, leaving the cache and the
                    // labels as they were, with no toast.
                    DialogTools.closeWaittingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastView.toast("用户信息获取失败");
                    DialogTools.closeWaittingDialog();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("网络获取失败");
                DialogTools.closeWaittingDialog();
            }
        });
    }

    /**
     * 更新头像
     */
    public void UpdateAvater(String uid, File file) {
        DialogTools.showWaittingDialog(UserPagerActivity.this);
        // The success callback never reads the response body; any completed request is shown as a
        // success and followed by getData.
        NetService.getIns().UpdateAvater(uid, file, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                ToastView.toast("修改成功");
                getData();
                DialogTools.closeWaittingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("网络获取失败");
                DialogTools.closeWaittingDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same result code 1 as the back button in onClick.
        setResult(1);
        finish();
        super.onBackPressed();
    }
}
