/*
 * Second step of password reset: it shows the number passed in as "telnum", sends the typed code
 * with that number to NetService.VerificateCode, and on an "OK" message opens step three with the
 * same number. A result code of 1 from step three is passed back to step one and this screen
 * closes. A wait dialog covers the request and is closed in every callback path.
 */
package com.drarito.forgetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.net.NetService;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class Modifypassword2Activity extends AppCompatActivity implements View.OnClickListener {

    private EditText ed_modify2_votify;
    private TextView tv_modify2_tel;
    private TextView tv_modify2_timer;
    private TextView backIv_modify2;

    private Button bt_modify2_next;
    private String telnum="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword2);
        Intent it=getIntent();
        // getStringExtra returns null when the extra is absent, so the "" default set above is
        // then replaced by null.
        telnum=it.getStringExtra("telnum");
        viewInit();
    }
    private void viewInit() {
        ed_modify2_votify =(EditText)findViewById(R.id.ed_modify2_votify);
        tv_modify2_tel=(TextView)findViewById(R.id.tv_modify2_tel);
        tv_modify2_tel.setText(telnum);
        tv_modify2_timer=(TextView)findViewById(R.id.tv_modify2_timer);
        bt_modify2_next=(Button)findViewById(R.id.bt_modify2_next);
        bt_modify2_next.setOnClickListener(this);
        backIv_modify2=(TextView)findViewById(R.id.backIv_modify2);
        backIv_modify2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.bt_modify2_next){

            // Only an empty field is rejected; the code is not trimmed, so spaces alone are sent
            // as a code.
            if (ed_modify2_votify.getText().toString().isEmpty()){
                ToastView.toast("请输入验证码");
                return;
            }
             submitContent(telnum,ed_modify2_votify.getText().toString());
        }
        if (v.getId()==R.id.backIv_modify2){
            finish();
        }

    }

    /**
     * Only the exact message "OK" counts as a correct code; any other message gives the wrong-code
     * toast.
     */
    public void submitContent(final String telnum, String vcode){
        DialogTools.showWaittingDialog(this);
        NetService.getIns().VerificateCode(telnum,vcode,new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e("","验证"+t);
                try {
                    JSONObject json=new JSONObject(t);
                    String str= json.getString("message");
                    if (str.equals("OK")){
                        Intent it=new Intent(Modifypassword2Activity.this,Modifypassword3Activity.class);
                        it.putExtra("telnum",telnum);
                        // Request code 0 matches the check in onActivityResult.
                        startActivityForResult(it,0);
                    }else{
                        ToastView.toast("验证码输入有误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastView.toast("服务器数据异常，请稍后重试");
                }
                // Closed after both the OK and the error branches, so the dialog never outlives a
                // successful response.
                DialogTools.closeWaittingDialog();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                ToastView.toast("服务器数据异常，请稍后重试");
                DialogTools.closeWaittingDialog();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from step three means the password was changed; passing 1 on lets step one
        // close as well.
        if (requestCode ==0 && resultCode==1){
            setResult(1);
            finish();
        }
    }
}
