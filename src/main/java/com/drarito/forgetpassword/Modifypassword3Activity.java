/*
 * Last step of password reset: it takes the number passed in as "telnum", checks that both
 * password fields are filled, that the first matches the allowed pattern and that the two are
 * equal, then sends the number and new password through NetService.ModifyPassWord. An "OK" message
 * sets result 1 and closes the screen, which makes steps two and one close in turn.
 */
package com.drarito.forgetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.drarito.R;
import com.drarito.net.NetService;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class Modifypassword3Activity extends AppCompatActivity implements View.OnClickListener {

    private EditText ed_modify_password1;
    private EditText ed_modify_password2;
    private String telnum="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword3);
        Intent it= getIntent();
        telnum=it.getStringExtra("telnum");
        viewInit();
    }

    private void viewInit() {
        findViewById(R.id.backIv_modify3).setOnClickListener(this);
        findViewById(R.id.bt_modify3_finish).setOnClickListener(this);
        ed_modify_password1=(EditText)findViewById(R.id.ed_modify_password1);
        ed_modify_password2=(EditText)findViewById(R.id.ed_modify_password2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv_modify3:
                finish();
                break;
            case R.id.bt_modify3_finish:
                // Both fields must be non-empty before any other check; otherwise the toast is
                // shown and nothing is sent.
                if (!ed_modify_password1.getText().toString().isEmpty()
                        && !ed_modify_password2.getText().toString().isEmpty()){
                            // matches() needs the whole text to fit, so the password must be 6 to
                            // 20 letters or digits; "abc12" fails on length and "abc 123" fails on
                            // the space.
                            Pattern p=Pattern.compile("[0-9A-Za-z]{6,20}$");
                            Matcher matcher=p.matcher(ed_modify_password1.getText().toString());
                            // Only the first field is checked against the pattern; because the
                            // second must equal it exactly, the same rule holds for both.
                            if (!matcher.matches()){
                                ToastView.toast("密码为6-20数字或字母");
                                return;
                            }
                            if (ed_modify_password1.getText().toString().equals(
                                    ed_modify_password2.getText().toString())){
                                //修改
                                Modify(telnum,ed_modify_password1.getText().toString());
                            }else{
                                ToastView.toast("输入密码不一致");
                            }

                }else{
                    ToastView.toast("输入密码不一致");
                    return;
                }
                break;
        }
    }

    /**
     * The wait dialog shown here is closed in each callback path.
     */
    public void Modify(String tel,String newpassword){
        DialogTools.showWaittingDialog(this);
         NetService.getIns().ModifyPassWord(tel, newpassword, new AjaxCallBack<String>() {
             @Override
             public void onSuccess(String t) {
                 super.onSuccess(t);
                 try {
                     JSONObject j1=new JSONObject(t);
                     String message = j1.getString("message");
                     // Result 1 set before finishing is what steps two and one wait for in
                     // onActivityResult.
                     if (message.equals("OK")){
                         ToastView.toast("修改成功");
                         setResult(1);
                         finish();
                     }else{
                         // Any other message is appended to the failure toast so the user sees the
                         // server's reason.
                         ToastView.toast("修改失败了"+message);
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                     JSONObject j1= null;
                     try {
                         j1 = new JSONObject(t);
                         ToastView.toast("存在异常，请稍后重试"+j1.getString("message"));
                     } catch (JSONException e1) {
                         e1.printStackTrace();
                     }

                 }
                 DialogTools.closeWaittingDialog();
             }

             @Override
             public void onFailure(Throwable t, int errorNo, String strMsg) {
                 super.onFailure(t, errorNo, strMsg);
                 // The network library's error message is appended to the toast.
                 ToastView.toast("服务器数据异常，请稍后重试"+strMsg);
                 DialogTools.closeWaittingDialog();

             }
         });
    }
}
