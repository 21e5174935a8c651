/*
 * Lets the user type feedback and submit it. Tapping submit with empty text shows a toast;
 * otherwise Feedback shows a waiting dialog and sends the text with type "2" through NetService.
 * The reply is parsed by getResult and judged by its message. The back icon, or a successful
 * submission, closes the screen.
 */
package com.drarito.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarito.BaseActivity;
import com.drarito.R;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class IdeaActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.contentEt)
    EditText contentEt;
    @ViewInject(id = R.id.subBt)
    TextView subBt;
    @ViewInject(id = R.id.backIv)
    ImageView backIv;


    public static void launch(Activity a) {
        Intent intent = new Intent(a, IdeaActivity.class);
        a.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_activity);
        // The listeners need the fields already filled from their @ViewInject ids, since this file
        // never assigns them itself.
        subBt.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.subBt:
                String content = contentEt.getText().toString();
                // TextUtils.isEmpty rejects only zero-length text, so input of spaces alone is
                // still sent.
                if (TextUtils.isEmpty(content)) {
                    ToastView.toast("您输入为空");
                } else Feedback("2", content);
                break;
        }
    }

    /**
     * 反馈
     */
    public void Feedback(String type, String content) {
        // The waiting dialog is closed in both callbacks, so it goes away whether the reply is
        // accepted, rejected or the request fails.
        DialogTools.showWaittingDialog(this);
        NetService.getIns().Feedback(type, content, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Result result = getResult(s);
                // Success is decided by message equal to "OK", not by code; a message never set
                // because parsing failed counts as a failure.
                if ("OK".equals(result.getMessage())) {
                    ToastView.toast("感谢您的反馈，我们将不断完善!");
                    finish();
                } else {
                    ToastView.toast("请稍后重试" + result.getMessage());
                }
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

    //解析Result
    public Result getResult(String b) {
        // Code is read before message, so a reply missing "code" also leaves message null.
        // Feedback then treats it as a failure and shows the retry toast followed by "null".
        Result res = new Result();
        try {
            JSONObject jsonObject = new JSONObject(b);
            res.setCode(jsonObject.getString("code"));
            res.setMessage(jsonObject.getString("message"));
            res.setToken(jsonObject.getString("token"));
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            res.setData(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
}
