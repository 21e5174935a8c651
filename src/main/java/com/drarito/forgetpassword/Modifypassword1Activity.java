/*
 * First step of password reset. It checks the phone number typed in, asks NetService to send a
 * verification code (with type "3"), and on an "OK" reply opens step two with the number as
 * "telnum". Step two and step three pass result code 1 back through onActivityResult, and this
 * screen then also returns 1 and closes, so the whole chain unwinds to its caller.
 */
package com.drarito.forgetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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

public class Modifypassword1Activity extends AppCompatActivity implements View.OnClickListener {

    private EditText ed_modify1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword1);
        viewInit();
    }

    private void viewInit() {
        ed_modify1=(EditText)findViewById(R.id.ed_modify1);
        findViewById(R.id.bt_modify1).setOnClickListener(this);
        findViewById(R.id.backIv_modify1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.bt_modify1){
            verificationcode();
        }
        if (v.getId()==R.id.backIv_modify1){
            finish();
        }
    }
     public void verificationcode(){
           // The text is not trimmed, so a leading or trailing space makes the pattern check below
           // fail.
           final String num=ed_modify1.getText().toString().intern();
           if (TextUtils.isEmpty(num)){
               ToastView.toast("请输入手机号");
               return;
           }else{
               // Needs exactly eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more
               // digits; an eleven-digit number starting "13" passes and one starting "12" fails.
               String regExp = "^[1][34578][0-9]{9}$";
               Pattern p1 = Pattern.compile(regExp);
               Matcher m1 = p1.matcher(num);
               // With both anchors in the pattern, find succeeds only when the whole text matches.
               if (!m1.find()){
                   ToastView.toast("请输入正确的手机号");
                   return;
               }else {
                   // The wait dialog stays up until one of the callbacks closes it.
                   DialogTools.showWaittingDialog(this);
                   NetService.getIns().getVerificationCode(num,"3",new AjaxCallBack<String>() {
                       @Override
                       public void onSuccess(String t) {
                           super.onSuccess(t);
                           try {
                               JSONObject j1 = new JSONObject(t);
                               // Only the exact message "OK" moves on; any other message is shown
                               // to the user as the server sent it.
                               if (j1.getString("message").equals("OK")){
                                   Intent intent=new Intent(Modifypassword1Activity.this,Modifypassword2Activity.class);
                                   intent.putExtra("telnum",num);
                                   // Request code 0 is what onActivityResult checks to pass step
                                   // two's result back.
                                   startActivityForResult(intent,0);
                               }else{
                                   ToastView.toast(j1.getString("message"));
                               }
                               DialogTools.closeWaittingDialog();
                           } catch (JSONException e) {
                               e.printStackTrace();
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
           }
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 means the password was changed further down the chain, so this screen returns 1
        // too and closes.
        if (requestCode==0  && resultCode == 1){
            setResult(1);
            finish();
        }
    }
}
