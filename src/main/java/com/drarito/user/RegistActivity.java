/*
 * Runs phone-number registration in three server steps: a check that the number is not yet
 * registered, a request for an SMS code that also starts a 60-second resend countdown, and, on
 * submit, code verification followed by account creation. The number the code was sent to is kept
 * in telnum and shared across the steps, so registration can only go through after a code was
 * requested. On success the returned profile is stored through UserCenter and a user page is
 * opened for a result; a result of 1 is passed back to this screen's caller.
 */
package com.drarito.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarito.BaseActivity;
import com.drarito.R;
import com.drarito.mine.UserPagerActivity;
import com.drarito.net.NetService;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    
    @ViewInject(id = R.id.UserNameET)
    private EditText UserNameET;
    @ViewInject(id = R.id.passWordET)
    private EditText passWordET;
    @ViewInject(id = R.id.codeET)
    private EditText codeET;
    @ViewInject(id = R.id.registBt)
    private TextView registBt;
    @ViewInject(id = R.id.codeTV)
    private Button codeTV;

    private String username = "";
    private String pwd = "";
    private String code = "";
    private String telnum = "";// 获取验证码的手机号
    /**
     * Seconds left in the resend countdown; reset to 60 by codeViewSet and decremented once per
     * timer tick on the UI thread.
     */
    private int time = 60;
    private User user;
    /**
     * Current countdown task; its runnable cancels itself through this field when time reaches
     * zero, and each new countdown replaces it.
     */
    TimerTask task;
    /**
     * One Timer serves every countdown, so each code request schedules another task on the same
     * background thread.
     */
    private Timer timer = new Timer();

    public RegistActivity() {
        super();
    }
    public static void launch(Activity activity){
	Intent intent = new Intent(activity, RegistActivity.class);
	activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.regist_activity);
	// Both controls route through onClick, which dispatches on the view id.
	registBt.setOnClickListener(this);
	codeTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.registBt:
	    submitContent();
	    break;
	case R.id.codeTV:
	    // Only a non-empty number is sent for the registration check; its format is checked later
	    // in verificationcode, after the server confirms the number is free.
	    if (!UserNameET.getText().toString().isEmpty())
		VotifyTel(UserNameET.getText().toString());
	    break;
	default:
	    break;
	}
    }

    /**
     * Asks the server whether the number can be registered; a code of "200" leads on to sending
     * the SMS code, while any other code or an unparsable reply only shows a toast.
     */
    void VotifyTel(String username) {
	NetService.getIns().VotifyTel(username, new AjaxCallBack<String>() {
	    public void onSuccess(String t) {
		super.onSuccess(t);
		try {
		    JSONObject json = new JSONObject(t);
		    if ("200".equals(json.getString("code"))) {
			verificationcode();
		    } else
			ToastView.toast("此号码已注册" + json.getString("message"));
		} catch (JSONException e) {
		    e.printStackTrace();
		    ToastView.toast("出现了异常，请稍后再试");
		}
	    };

	    @Override
	    public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		ToastView.toast("网络获取失败" + strMsg);
	    }
	});
    }

    /**
     * 获取验证码
     */
    public void verificationcode() {
	// The number is read from the field again rather than taken from VotifyTel, and kept final so
	// the callback can record exactly the number the code was sent to.
	final String num = UserNameET.getText().toString().intern();
	if (TextUtils.isEmpty(num)) {
	    ToastView.toast("请输入手机号");
	} else {
	    // Eleven digits starting with 1 and a second digit of 3, 4, 5, 7 or 8; e.g. 13812345678
	    // passes, 12812345678 fails on its second digit.
	    String regExp = "^[1][34578][0-9]{9}$";
	    Pattern p = Pattern.compile(regExp);
	    Matcher m = p.matcher(num);
	    if (!m.find()) {
		ToastView.toast("请输入正确的手机号");
	    } else {
		DialogTools.showWaittingDialog(RegistActivity.this);
		NetService.getIns().getVerificationCode(num, "3", new AjaxCallBack<String>() {
		    
		    @Override
		    public void onSuccess(String t) {
			super.onSuccess(t);
			try {
			    JSONObject object = new JSONObject(t);
			    if (object.getString("message").equals("OK")) {
				// Only an "OK" message starts the countdown and records telnum, which the submit
				// path later verifies against.
				codeViewSet();
				telnum = num;
			    } else {
				ToastView.toast(object.getString("message"));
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

    public void codeViewSet() {
	codeTV.setEnabled(false);
	// Each tick runs on the UI thread: with time at 60 the first tick shows 60 seconds, later
	// ticks count down to 1, and the 61st tick, about a minute later, finds time at 0, re-enables
	// the button and cancels the task.
	task = new TimerTask() {
	    @Override
	    public void run() {
		runOnUiThread(new Runnable() {
		    public void run() {
			if (time <= 0) {
			    codeTV.setEnabled(true);
			    codeTV.setText("获取验证码");
			    task.cancel();
			} else {
			    codeTV.setText(time + "秒后重试");
			}
			time--;
		    }
		});
	    }
	};
	// Reset before scheduling, because the first tick fires with no delay and would otherwise read
	// the value left by a previous countdown, which ends below zero.
	time = 60;
	timer.schedule(task, 0, 1000);
    }

    /**
     * Validates the typed number and password locally, then asks the server to check the typed
     * code against telnum rather than the field, so the code stays tied to the number it was sent
     * to.
     */
    public void submitContent() {
	username = UserNameET.getText().toString().trim();
	pwd = passWordET.getText().toString().trim();
	if (TextUtils.isEmpty(username)) {
	    ToastView.toast("请输入手机号");
	} else {
	    String regExp = "^[1][34578][0-9]{9}$";
	    Pattern p = Pattern.compile(regExp);
	    Matcher m = p.matcher(username);
	    if (!m.find()) {
		ToastView.toast("请输入正确的手机号");
	    } else {
		// With matches() the whole password must be 6 to 20 ASCII letters or digits; e.g. abc123
		// passes, while abc12 and abc_123 fail.
		Pattern p2 = Pattern.compile("[0-9A-Za-z]{6,20}$");
		Matcher m2 = p2.matcher(pwd);
		if (!m2.matches()) {
		    ToastView.toast("密码为6-20数字或字母");
		} else {
		    DialogTools.showWaittingDialog(RegistActivity.this);
		    NetService.getIns().VerificateCode(telnum, codeET.getText().toString().trim(), new AjaxCallBack<String>() {
			public void onSuccess(String t) {
			    super.onSuccess(t);
			    try {
				JSONObject json = new JSONObject(t);
				// An empty telnum means no code was requested yet, so a rejection shows the
				// server's message; otherwise the typed code is reported as wrong.
				String message = json.getString("message");
				if (message.equals("OK")) {
				    // the server has checked the code typed for the number it was sent to
				    RegistLogin(UserNameET.getText().toString(), UserNameET.getText().toString().trim(),
					    codeET.getText().toString().trim(), passWordET.getText().toString().trim());
				} else
				    ToastView.toast(telnum.isEmpty() ? message + "请稍后重试" : "您输入的验证码有误");
			    } catch (JSONException e) {
				e.printStackTrace();
				ToastView.toast("服务器数据异常，请稍后重试");
			    }
			    // Runs after every outcome of the parse, including a caught JSONException, since
			    // the catch block does not return.
			    DialogTools.closeWaittingDialog();
			};

			public void onFailure(Throwable t, int errorNo, String strMsg) {
			    super.onFailure(t, errorNo, strMsg);
			    ToastView.toast("服务器数据异常，请稍后重试");
			    DialogTools.closeWaittingDialog();
			};
		    });
		}
	    }
	}
    }

    /**
     * Re-checks the number against telnum and the password rule, then posts the registration;
     * userName must equal telnum exactly, so a number edited after the code was sent is rejected.
     */
    public void RegistLogin(String phone, String userName, String code, String pwd) {
	if (!userName.equals(telnum)) {
	    ToastView.toast("您输入的手机号与获取验证码时不一致");
	} else {
	    Pattern p2 = Pattern.compile("[0-9A-Za-z]{6,20}$");
	    Matcher m2 = p2.matcher(pwd);
	    if (!m2.matches()) {
		ToastView.toast("密码为6-20位数字或字母");
	    } else {
		if (TextUtils.isEmpty(pwd)) {
		    ToastView.toast("请输入密码");
		} else {
		    NetService.getIns().RegistLogin(phone, userName, pwd, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
			    super.onSuccess(t);
			    try {
				JSONObject json = new JSONObject(t);
				if (json.getString("message").equals("OK")) {
				    // The profile is read from "data"; uid and sex arrive as strings and are
				    // parsed to ints before being stored through UserCenter, after which isLogin
				    // is true once uid is above zero.
				    JSONObject userJson = json.getJSONObject("data");
				    user = new User();
				    String uid = userJson.getString("uid");
				    user.setUserId(Integer.parseInt(uid));
				    user.setUserName(userJson.getString("username"));
				    user.setNickName(userJson.getString("nickname"));
				    String sex = userJson.getString("sex");
				    user.setSex(Integer.parseInt(sex));
				    user.setResidecity(userJson.getString("residecity"));
				    user.setHeadUrl(userJson.getString("avatar"));
				    user.setNote(userJson.getString("note"));

				    UserCenter.getIns().saveUser(user);
				    ToastView.toast("注册成功");
				    Intent intent = new Intent(RegistActivity.this, UserPagerActivity.class);
				    intent.putExtra("fromcome", "regist");
				    // Request code 0 is what onActivityResult checks to relay the user page's
				    // result.
				    startActivityForResult(intent, 0);
				} else {
				    ToastView.toast("用户信息注册失败了");
				}
				DialogTools.closeWaittingDialog();

			    } catch (JSONException e) {
				e.printStackTrace();
				DialogTools.closeWaittingDialog();
				ToastView.toast("用户信息注册失败了");

			    }

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			    super.onFailure(t, errorNo, strMsg);
			    DialogTools.closeWaittingDialog();
			    ToastView.toast("用户信息注册失败了，网络存在些问题");
			}
		    });
		}
	    }
	}

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A result of 1 from the user page is handed to this screen's caller and this screen closes;
	// any other result leaves it open.
	if (requestCode == 0 && resultCode == 1) {
	    setResult(1);
	    finish();
	}
    }

}
