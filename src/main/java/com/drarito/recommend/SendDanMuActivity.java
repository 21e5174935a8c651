/*
 * Collects a bullet-comment text for a video id, posts it through NetService and closes itself.
 * launch passes the id in the Intent and keeps the caller's DialoagCallBack in a static field.
 * onCreate reads the id back. A tap on llParent dismisses the screen; a tap on bt with non-empty
 * trimmed text fills the sender fields from UserCenter, calls addDanmu and finishes.
 */
package com.drarito.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.net.NetService;
import com.drarito.user.UserCenter;
import com.drarito.util.DialoagCallBack;
import com.drarito.weight.ToastView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class SendDanMuActivity extends FinalActivity implements View.OnClickListener {
	/**
	 * Static so launch can hand it over without an instance; every instance shares it, and each
	 * launch replaces it.
	 */
	static DialoagCallBack callback = null;
	@ViewInject(id = R.id.bt)
	TextView bt;
	@ViewInject(id = R.id.et)
	EditText et;

	@ViewInject(id = R.id.llParent)
	LinearLayout llParent;
	int id;

	/**
	 * 发送弹幕
	 */
	public static void launch(Context activity, DialoagCallBack callbacks,
			int id) {
		Intent intent = new Intent(activity, SendDanMuActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
		callback = callbacks;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senddanmu_activity);
		// Defaults to 0 when the extra is absent; it is sent as the vid string.
		id = getIntent().getIntExtra("id", 0);
		bt.setOnClickListener(this);
		llParent.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llParent:
			finish();
			break;
		case R.id.bt:
			if (TextUtils.isEmpty(et.getText().toString().trim())) {
				ToastView.toast("请输入弹幕内容");
			} else {
				String uid, author;
				// A negative user id means no logged-in user, so uid and author are sent as empty
				// strings.
				if (UserCenter.getIns().user.getUserId() < 0) {
					uid = "";
					author = "";
				} else {
					uid = String.valueOf(UserCenter.getIns().user.getUserId());
					author = UserCenter.getIns().user.getNickName();
				}

				addDanmu(uid, author, String.valueOf(id), et.getText()
						.toString().trim());
				// finish is called without waiting for the reply; the reply callbacks below still
				// read et from this instance.
				finish();
			}
			break;
		}

	}

	public void addDanmu(String uid, String author, String vid, String text) {
		try {
			// On success, the trimmed text, read again from et, goes to the static callback when
			// one is set. A failure reply, or an exception thrown while starting the request,
			// shows the same retry toast.
			NetService.getIns().addDanMu(uid, author, vid, text,
					new AjaxCallBack<String>() {
						public void onSuccess(String result) {
							super.onSuccess(result);
							Log.e("", "弹幕" + result);
							if (callback != null) {
								callback.onSuccess(et.getText().toString()
										.trim());
							}

						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							ToastView.toast("请稍后重新尝试");
						}
					});
		} catch (Exception e) {
			ToastView.toast("请稍后重新尝试");
		}

	}

}
