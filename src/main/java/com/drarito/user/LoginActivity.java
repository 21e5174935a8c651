/*
 * Signs a user in with a username and password, or through Weibo, QQ or WeChat, and on success
 * saves a User in UserCenter, opens UserPagerActivity and finishes. The password path runs from
 * onClick through submitContent to loginDataParse. Each third-party path gathers profile fields
 * into the static beanforother and ends in LoginForOther, which posts them to NetService and reads
 * the reply with getResult. Weibo and QQ results come back through onActivityResult. The WeChat
 * code is read from WXEntryActivity.code in onResume, and only after WXLogin has set isWXLogin.
 * onCreate must run before any path, because it creates mAuthInfo, WXapi, mTencent and
 * beanforother.
 */
package com.drarito.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarito.BaseActivity;
import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.forgetpassword.Modifypassword1Activity;
import com.drarito.mine.UserPagerActivity;
import com.drarito.net.NetService;
import com.drarito.net.Result;
import com.drarito.util.ULog;
import com.drarito.util.Utils_new;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;
import com.drarito.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.widget.LoginButton;
import com.sina.weibo.sdk.widget.LoginoutButton;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.UserNameET)
	EditText UserNameET;

	@ViewInject(id = R.id.passWordET)
	EditText passWordET;

	@ViewInject(id = R.id.sinaLogin)
	LoginoutButton sinaLogin;

	@ViewInject(id = R.id.loginBt)
	TextView loginBt;

	@ViewInject(id = R.id.WxLogin)
	ImageView WxLogin;

	@ViewInject(id = R.id.qqlogin)
	ImageView qqlogin;

	/**
	 * Starts this screen with a plain intent that carries no extras, so the screen keeps no caller
	 * state.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Listeners are attached after setContentView. mLoginListener is a field initializer, so
		// it already exists when it is handed to the Weibo button. mTencent, WXapi and
		// beanforother are static, so each new instance replaces the shared copies.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		loginBt.setOnClickListener(this);
		WxLogin.setOnClickListener(this);
		qqlogin.setOnClickListener(this);
		findViewById(R.id.forgetpassword).setOnClickListener(this);
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		sinaLogin.setWeiboAuthInfo(mAuthInfo, mLoginListener);
		// Sends the Weibo button's clicks to onClick as well, so the R.id.sinaLogin case can
		// record it as mCurrentClickedButton.
		sinaLogin.setExternalOnClickListener(this);
		WXapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		WXapi.registerApp(WX_APP_ID);

		mTencent = Tencent.createInstance(QQAppID, getApplicationContext());
		beanforother = new BeanForOther();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpassword:
			// Request code 0 gets no branch of its own in onActivityResult. The result reaches the
			// Weibo button only if that button was clicked before.
			Intent it = new Intent(this, Modifypassword1Activity.class);
			startActivityForResult(it, 0);

			break;
		case R.id.loginBt:
			// Both fields are trimmed, so whitespace-only input counts as empty. The username is
			// checked first, so when both fields are empty only the username prompt is shown.
			String username = UserNameET.getText().toString().trim();
			String pwd = passWordET.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				ToastView.toast("请输入用户名");
				return;
			} else if (TextUtils.isEmpty(pwd)) {
				ToastView.toast("请输入密码");
				return;
			} else {
				submitContent(username, pwd);

			}
			break;
		case R.id.WxLogin:
			// Clears the static flag shared with WXEntryActivity before the auth request goes out.
			WXEntryActivity.isShare = false;
			WXLogin();
			break;
		case R.id.sinaLogin:
			// The Weibo SDK handles the sign-in itself. Here the button is only remembered, so
			// onActivityResult can pass the SDK result back to it.
			sinaLogin.setText("");
			if (v instanceof Button) {
				mCurrentClickedButton = (Button) v;
			}
			break;
		case R.id.qqlogin:

			ToastView.toast("正在跳转，请稍后..");
			onClickLogin();

			break;
		}
	}

	private static String QQAppID = "YOUR_QQ_APP_ID";
	private static String QQAPPKey = "YOUR_QQ_APP_KEY";


	private AuthInfo mAuthInfo;

	private Oauth2AccessToken mAccessToken;

	private AuthListener mLoginListener = new AuthListener();
	private UserInfo mInfo;
	
	private UsersAPI mUsersAPI;
	private Button mCurrentClickedButton;
	
	/**
	 * Handles Weibo authorization. A valid token is saved with AccessTokenKeeper and read back.
	 * The read-back token then drives a UsersAPI profile request whose reply goes to mListener. A
	 * null or expired token ends the flow without any message.
	 */
	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			sinaLogin.setText("");

			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(getApplicationContext(),
						accessToken);
				mAccessToken = AccessTokenKeeper.readAccessToken(LoginActivity.this);
				mUsersAPI = new UsersAPI(LoginActivity.this, "YOUR_WEIBO_APP_KEY", mAccessToken);
				// The uid string is parsed as a long. A non-numeric uid throws
				// NumberFormatException out of onComplete.
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, mListener);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ToastView.toast(e.getMessage());
		}

		@Override
		public void onCancel() {
			ToastView.toast("取消授权");
		}

	}
	
	/**
	 * Turns the Weibo profile JSON into login fields. Gender "m" maps to "1", and any other value,
	 * such as "f", maps to "2". An empty response is ignored silently, and a response that does
	 * not parse is shown raw in a toast.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				com.sina.weibo.sdk.openapi.models.User user = com.sina.weibo.sdk.openapi.models.User.parse(response);
				if (user != null) {
					beanforother.setName(user.idstr);
					beanforother.setFigureUrl(user.profile_image_url);
					beanforother.setGender(user.gender.equals("m")?"1":"2");
					beanforother.setLocation(user.location);
					beanforother.setNickname(user.screen_name);
					LoginForOther(user.idstr,user.profile_image_url,user.gender.equals("m") ? "1" : "2",
							user.screen_name,user.location);
				} else {
					ToastView.toast( response);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// The exception message is parsed as a Weibo error body and shown as text.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			ToastView.toast( info.toString());
		}
	};


	public static Tencent mTencent;


	private void onClickLogin() {
		mTencent.login(this, "all", loginListener);
	}

	/**
	 * Used both by mTencent.login and by Tencent.onActivityResultData. A non-empty result first
	 * sets the openid and token on mTencent and then requests the QQ profile.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	/**
	 * Static holder for the profile shared across the callbacks. LoginForOther's success branch
	 * reads the avatar and nickname from here, not from its arguments, so every path fills it
	 * before calling.
	 */
	private static BeanForOther beanforother;

	/**
	 * Shows a failure dialog for a null response or an empty JSON object. Anything else gets a
	 * success toast and goes to the doComplete hook, which does nothing here and is overridden by
	 * loginListener.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Utils_new.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Utils_new.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
				return;
			}
			ToastView.toast( "登录成功");
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Utils_new.toastMessage(LoginActivity.this, "onError: " + e.errorDetail);
			Utils_new.dismissDialog();
		}

		@Override
		public void onCancel() {
			Utils_new.toastMessage(LoginActivity.this, "onCancel: ");
			Utils_new.dismissDialog();
		}
	}

	/**
	 * Reads access_token, expires_in and openid. The openid is stored before the emptiness check,
	 * so it is kept even when the token is empty. A missing key throws a JSONException that is
	 * swallowed, leaving mTencent unchanged. In that case updateUserInfo then finds no valid
	 * session.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			beanforother.setName(openId);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Handler created with the no-argument constructor on the thread building the activity, so the
	 * QQ profile is processed there. Only what == 0 is handled. Gender "男" maps to "1" and
	 * anything else to "2". If a key is missing, the fields after it keep their earlier values,
	 * but LoginForOther is still called.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				try{
				 beanforother.setFigureUrl(response.getString("figureurl_qq_2"));
				 beanforother.setGender(response.getString("gender").equals("男") ? "1" : "2");
				 beanforother.setLocation(response.getString("city"));
				 beanforother.setNickname(response.getString("nickname"));
				}catch(JSONException e){
					e.printStackTrace();
				}
				LoginForOther(beanforother.getName(), beanforother.getFigureUrl(), beanforother.getGender(),
						beanforother.getNickname(), beanforother.getLocation());

			}
		}

	};

	/**
	 * Asks for the QQ profile only when mTencent holds a valid session, which initOpenidAndToken
	 * sets up. Otherwise it asks the user to retry.
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					ToastView.toast("请重新尝试");
				}

				@Override
				public void onComplete(final Object response) {
					// The SDK result is wrapped as message 0 and sent to mHandler instead of being
					// handled inside the SDK callback.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {
					ToastView.toast("取消了登录");
				}

			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		} else {
			ToastView.toast("请重新尝试");
		}
	}


	/**
	 * The waiting dialog opened here is closed in both callbacks. On success, loginDataParse runs
	 * before the dialog closes, so a launch and finish can happen while it is still up.
	 */
	public void submitContent(String user, String pwd) {
		DialogTools.showWaittingDialog(this);
		NetService.getIns().LoginNew(user, pwd, new net.tsz.afinal.http.AjaxCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				loginDataParse(json);
				DialogTools.closeWaittingDialog();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastView.toast("网络获取失败" + strMsg);
				DialogTools.closeWaittingDialog();
			}
		});
	}

	/**
	 * Accepts the reply only when "message" equals "OK". uid and sex arrive as strings and are
	 * parsed to int. A missing key or a non-numeric value drops into the catch block, so no user
	 * is saved.
	 */
	public void loginDataParse(String json) {
		try {
			JSONObject j1 = new JSONObject(json);
			if (j1.getString("message").equals("OK")) {
				JSONObject j2 = j1.getJSONObject("data");
				User user = new User();
				String uid = j2.getString("uid");
				user.setUserId(Integer.parseInt(uid));
				user.setUserName(j2.getString("username"));
				user.setNickName(j2.getString("nickname"));
				String sex = j2.getString("sex");
				user.setSex(Integer.parseInt(sex));
				user.setResidecity(j2.getString("residecity"));
				user.setHeadUrl(j2.getString("avatar"));
				user.setNote(j2.getString("note"));
				UserCenter.getIns().saveUser(user);
				// The "login" tag marks a password sign-in. LoginForOther passes "other" instead.
				UserPagerActivity.launch(this, "login");
				finish();
			} else {
				ToastView.toast("存在一些问题，请重新登录" + j1.getString("message"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastView.toast("请重新尝试");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Weibo button only if that button was clicked. LoginButton is
		// tested before LoginoutButton.
		if (mCurrentClickedButton != null) {
			if (mCurrentClickedButton instanceof LoginButton) {
				((LoginButton) mCurrentClickedButton).onActivityResult(requestCode,
						resultCode, data);
			} else if (mCurrentClickedButton instanceof LoginoutButton) {
				((LoginoutButton) mCurrentClickedButton).onActivityResult(requestCode,
						resultCode, data);
			}
		}
		// request codes of the QQ login flow
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
	}


	private static String WX_APP_ID = "YOUR_WX_APP_ID";
	private static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	/**
	 * Uppercase tokens in these templates are replaced by getCodeRequest and getUserInfo.
	 */
	public static String GetCodeRequest = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	public static String GetUserInfo = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	public static IWXAPI WXapi;
	/**
	 * Set to true only in WXLogin, after a WeChat request is sent, and stays true for this
	 * instance. This keeps onResume from acting on a code for a screen that never asked for one.
	 */
	public boolean isWXLogin = false;

	private String weixinCode = "";

	@Override
	protected void onResume() {
		super.onResume();
		// WXEntryActivity.code is static. It is cleared after use so a later resume does not
		// exchange the same code again.
		weixinCode = WXEntryActivity.code;
		if (!TextUtils.isEmpty(weixinCode) && isWXLogin) {
			getWXAccess(getCodeRequest(weixinCode));
			WXEntryActivity.code = "";
			

		}
	}

	/**
	 * Fills APPID, then SECRET, then CODE. String.replace changes every occurrence, and each value
	 * is URL-encoded first. For example, code "a b" becomes "a+b" in the URL.
	 */
	public static String getCodeRequest(String code) {
		String result = null;
		result = GetCodeRequest.replace("APPID", urlEncodeUTF8(WX_APP_ID));
		result = result.replace("SECRET",
				urlEncodeUTF8(WX_APP_SECRET));
		result = result.replace("CODE", urlEncodeUTF8(code));
		return result;
	}

	public static String getUserInfo(String access_token, String openid) {
		String result = null;
		result = GetUserInfo.replace("ACCESS_TOKEN",
				urlEncodeUTF8(access_token));
		result = result.replace("OPENID", urlEncodeUTF8(openid));
		return result;
	}

	/**
	 * If encoding throws, the exception is caught and the input is returned unchanged.
	 */
	public static String urlEncodeUTF8(String str) {
		String result = str;
		try {
			result = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}



	private void WXLogin() {
		// Checks the installed WeChat API level against a fixed minimum before checking that
		// WeChat is installed. isWXLogin is set only when the request is actually sent.
		boolean isPaySupported = WXapi.getWXAppSupportAPI() >= 0x22000001;
		if (!isPaySupported) {
			ToastView.toast( "微信登录不可使用，请检查是否安装微信！");
		} else {
			if (WXapi.isWXAppInstalled()) {
				ToastView.toast( "正在跳转，请稍后..");
				isWXLogin = true;
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "drarito_sdk_demo";
				WXapi.sendReq(req);

			} else {
				ToastView.toast( "未检测到微信,请安装微信客户端");
			}
		}
	}

	/**
	 * First WeChat step: exchanges the code for a token, then calls getWXUSER with a profile URL
	 * built from the token and openid. The dialog shown here is closed by getWXUSER or by a
	 * fallback branch. If the token reply throws while it is handled, or the request fails, the
	 * cached profile saved under "wx_login_date" is used for the login instead. With no cache, a
	 * failure toast is shown.
	 */
	public void getWXAccess(String url) {
		DialogTools.showWaittingDialog(this);
		NetService.getIns().getWXData(url, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				super.onSuccess(t);
				ULog.d("微信登陆1" + t);
				WXUserEntity mWXUserEntity = null;
				WeiXinResultEntity mWeiXinResultEntity = null;

				try {
					Gson gson = new Gson();
					mWeiXinResultEntity = gson.fromJson(t, WeiXinResultEntity.class);
					String url = getUserInfo(mWeiXinResultEntity.getAccess_token(),
							mWeiXinResultEntity.getOpenid());
					getWXUSER(url);

				} catch (Exception e) {
					DialogTools.closeWaittingDialog();
					String wxDate = SettingUtil.getTagString("wx_login_date");
					try {

						if (!TextUtils.isEmpty(wxDate)) {
							Gson gson = new Gson();
							mWXUserEntity = gson.fromJson(wxDate,
									WXUserEntity.class);

							beanforother.setName(mWXUserEntity.getOpenid());
							beanforother.setFigureUrl(mWXUserEntity.getHeadimgurl());
							beanforother.setGender(mWXUserEntity.getSex() == 1 ? "1" : "2");
							beanforother.setLocation(mWXUserEntity.getCity());
							beanforother.setNickname(mWXUserEntity.getNickname());
							LoginForOther(mWXUserEntity.getOpenid(), mWXUserEntity.getHeadimgurl(),mWXUserEntity.getSex() == 1 ? "1" : "2",
									mWXUserEntity.getNickname(),mWXUserEntity.getCity());
						} else {
							ToastView.toast( "微信登陆失败");
						}
					} catch (Exception e1) {
						
					}


				}
			};

			// Same cached-profile fallback as the exception branch of onSuccess, used when the
			// token request itself fails.
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DialogTools.closeWaittingDialog();
				String wxDate = SettingUtil.getTagString("wx_login_date");
				WXUserEntity mWXUserEntity = null;
				try {
					if (!TextUtils.isEmpty(wxDate)) {
						Gson gson = new Gson();
						mWXUserEntity = gson.fromJson(wxDate,
								WXUserEntity.class);

						beanforother.setName(mWXUserEntity.getOpenid());
						beanforother.setFigureUrl(mWXUserEntity.getHeadimgurl());
						beanforother.setGender(mWXUserEntity.getSex() == 1 ? "1" : "2");
						beanforother.setLocation(mWXUserEntity.getCity());
						beanforother.setNickname(mWXUserEntity.getNickname());
										
						LoginForOther(mWXUserEntity.getOpenid(),
								mWXUserEntity.getHeadimgurl(),
								mWXUserEntity.getSex() == 1 ? "1" : "2",
								mWXUserEntity.getNickname(), mWXUserEntity.getCity());
					} else {
						ToastView.toast("微信登陆失败");
					}
				} catch (Exception e1) {
					
				}
			}

		});
	}

	/**
	 * Second WeChat step. The dialog is closed before parsing. Sex 1 maps to "1" and every other
	 * value to "2".
	 */
	public void getWXUSER(String url) {
		NetService.getIns().getWXData(url, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				super.onSuccess(t);
				ULog.d("微信登陆2" + t);
				WXUserEntity mWXUserEntity = null;
				DialogTools.closeWaittingDialog();
				try {
					Gson gson = new Gson();
					mWXUserEntity = gson.fromJson(t, WXUserEntity.class);

					beanforother.setName(mWXUserEntity.getOpenid());
					beanforother.setFigureUrl(mWXUserEntity.getHeadimgurl());
					beanforother.setGender(mWXUserEntity.getSex() == 1 ? "1" : "2");
					beanforother.setLocation(mWXUserEntity.getCity());
					beanforother.setNickname(mWXUserEntity.getNickname());

					LoginForOther(mWXUserEntity.getOpenid(),mWXUserEntity.getHeadimgurl(),mWXUserEntity.getSex() == 1 ? "1" : "2",
							mWXUserEntity.getNickname(),mWXUserEntity.getCity());


					// Caches the raw profile JSON for the fallback in getWXAccess. LoginForOther
					// is asynchronous, so the cache is written before the server has answered.
					SettingUtil.setTagString("wx_login_date", t);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastView.toast( "微信登陆失败");
				DialogTools.closeWaittingDialog();
			}
		});
	}
	/**
	 * Registers or looks up the third-party account on the server. On "OK", the saved User gets
	 * only the avatar and nickname from beanforother and the id parsed from the uid in the reply.
	 * Any other message asks the user to retry.
	 */
	public void LoginForOther(final String name ,String figureUrl, String gender,  String nickname, String location){
		NetService.getIns().LoginForOther(name,  figureUrl, gender,  nickname, location, new net.tsz.afinal.http.AjaxCallBack<String>(){
			public void onSuccess(String t) {
				super.onSuccess(t);
				Result result = getResult(t);
				if(result.getMessage().equals("OK")){
					User user = new User();
					user.setHeadUrl(beanforother.getFigureUrl());
					user.setNickName(beanforother.getNickname());
					user.setUserId(Integer.parseInt(result.getData()));
					UserCenter.getIns().saveUser(user);
					UserPagerActivity.launch(LoginActivity.this,"other");
					finish();
				}else{
					ToastView.toast("请稍后重试");
				}
				
			};
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastView.toast("请重新尝试");
			}
		});
	}
	/**
	 * Fills code, message, token and then data.uid, in that order. A JSONException stops at the
	 * first missing key and leaves the later fields unset. For example, a missing "token" means
	 * data is never set.
	 */
	public Result getResult(String json){
		Result result = new Result();
		try {
			JSONObject j1 = new JSONObject(json);
			result.setCode(j1.getString("code"));
			result.setMessage(j1.getString("message"));
			result.setToken(j1.getString("token"));
			
				result.setData(j1.getJSONObject("data").getString("uid"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
