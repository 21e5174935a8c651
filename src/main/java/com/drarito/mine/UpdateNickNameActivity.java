/*
 * Small editor for a nickname. launch puts the current name in the "nickname" extra, which fills
 * the text box, and keeps the caller's callback in a static field. Confirm hands the trimmed text
 * to that callback and closes. Blank input only shows a toast and keeps the screen open, and
 * cancel closes without calling back.
 */
package com.drarito.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarito.BaseActivity;
import com.drarito.R;
import com.drarito.weight.ToastView;

import net.tsz.afinal.annotation.view.ViewInject;

public class UpdateNickNameActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.titleEV)
    EditText titleEV;
    @ViewInject(id = R.id.cancelBt)
    Button cancelBt;
    @ViewInject(id = R.id.confirmBt)
    Button confirmBt;
    /**
     * Static, so it holds the caller passed to the latest launch until this screen finishes; a
     * later launch overrides an earlier one.
     */
    private static OnUpdateSuccess callback;

    public static void launch(Activity activity, String nickname, OnUpdateSuccess callback) {

        Intent intent = new Intent(activity, UpdateNickNameActivity.class);
        UpdateNickNameActivity.callback = callback;

        intent.putExtra("nickname", nickname);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_nickname_dialog);

        titleEV.setText(getIntent().getStringExtra("nickname"));
        cancelBt.setOnClickListener(this);
        confirmBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBt:

                // Trimming first means input made only of spaces counts as empty.
                if (TextUtils.isEmpty(titleEV.getText().toString().trim())) {
                    ToastView.toast("请输入用户信息");
                } else {
                    if (callback != null)
                        callback.onSuccess(titleEV.getText().toString().trim());
                    finish();
                }
                break;
            case R.id.cancelBt:
                finish();
                break;
        }


    }

    /**
     * The callback is dropped only when the screen is really finishing. A recreation, such as
     * after rotation, keeps it for the new instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing())
            callback = null;
    }

    /**
     * Receives the trimmed, non-empty name chosen on confirm.
     */
    public  interface OnUpdateSuccess {
        void onSuccess(String nickname);
    }
}
