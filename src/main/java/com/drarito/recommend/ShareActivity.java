/*
 * Shows a share sheet for a RecinmmendEitiy passed in the Intent and sends its subject,
 * description, image and share link to QQ, WeChat chat or timeline, or Sina Weibo. onCreate reads
 * the entity, starts loading a 70x70 thumbnail into Thumb and registers the WeChat, Weibo and
 * Tencent SDK clients. Each button in onClick then builds that platform's message from the entity
 * and this shared state. Thumb may still be null when a share starts; the launcher icon is used
 * then. QQ results arrive through myListener and Weibo results through onNewIntent and onResponse,
 * and both paths finish the activity.
 */
package com.drarito.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarito.R;
import com.drarito.weight.ToastView;
import com.drarito.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 分享
 * 
 */
public class ShareActivity extends FinalActivity implements View.OnClickListener,
		IWeiboHandler.Response {
	private Tencent mTencent;
	private Handler mHandler;
	private static final String APP_ID = "YOUR_TENCENT_APP_ID";
	private IWXAPI wxApi;
	@ViewInject(id = R.id.shareCollect)
	TextView shareCollect;
	@ViewInject(id = R.id.shareWXp)
	TextView shareWXp;
	@ViewInject(id = R.id.shareWx)
	TextView shareWx;
	@ViewInject(id = R.id.shareWeibo)
	TextView shareWeibo;
	@ViewInject(id = R.id.llParent)
	LinearLayout llParent;
	@ViewInject(id = R.id.closeBt)
	ImageView closeBt;
	/**
	 * Every share path reads this. When it is null, onCreate finishes at once and attaches no
	 * click listeners, so no share can run.
	 */
	RecinmmendEitiy entity;
	String AppID = "YOUR_WECHAT_APP_ID";
	String AppSecret = "YOUR_WECHAT_APP_SECRET";
	/**
	 * Share link from the entity, used as the WeChat page URL and the Weibo action URL; the QQ
	 * bundle reads entity.getShare() directly.
	 */
	String url = "";
	/**
	 * Filled asynchronously by loadImage; null until the image loader completes.
	 */
	Bitmap Thumb;

	public static void launch(Activity activity, RecinmmendEitiy entity) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("entity", entity);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		entity = (RecinmmendEitiy) getIntent().getSerializableExtra("entity");
		if (entity == null) {
			finish();
		} else {
			loadImage(entity.getImg());
			url = entity.getShare();
			shareCollect.setOnClickListener(this);
			shareWXp.setOnClickListener(this);
			shareWx.setOnClickListener(this);
			shareWeibo.setOnClickListener(this);
			closeBt.setOnClickListener(this);
			llParent.setOnClickListener(this);
			wxApi = WXAPIFactory.createWXAPI(this, AppID);
			wxApi.registerApp(AppID);
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
					"YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();

			// When the activity is recreated, the current Intent is also passed to the Weibo SDK,
			// not only new ones arriving in onNewIntent.
			if (savedInstanceState != null) {
				mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			}
			mTencent = Tencent.createInstance(APP_ID, this);

			mHandler = new Handler();
		}
	}

	/**
	 * flag 0 sends to a single chat (WXSceneSession); any other value posts to the timeline, so
	 * shareWXp passes 1 and shareWx passes 0. The description falls back to the subject when
	 * empty, and the thumbnail to the launcher icon when Thumb is not loaded yet.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = entity.getSubject();
		if (TextUtils.isEmpty(entity.getDescription())) {
			msg.description = entity.getSubject();
		} else {
			msg.description = entity.getDescription();
		}
		if (Thumb == null) {
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.setThumbImage(thumb);
		} else {
			msg.setThumbImage(Thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	public void loadImage(String url) {
		// Only the completion callback is handled, so Thumb stays null if loading fails or is
		// cancelled.
		ImageSize imagesize = new ImageSize(70, 70);
		ImageLoader.getInstance().loadImage(url, imagesize,
				new SimpleImageLoadingListener() {
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						Thumb = loadedImage;
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llParent:
			finish();
			break;
		case R.id.closeBt:
			finish();
			break;

		case R.id.shareCollect:
			onClickShareToQQ();
			break;
		case R.id.shareWXp:
			WXEntryActivity.isShare = true;
			wechatShare(1);
			break;
		case R.id.shareWx:
			WXEntryActivity.isShare = true;
			wechatShare(0);
			break;
		case R.id.shareWeibo:
			weiboShare();
			break;
		}
	}

	/**
	 * Stores the bundle in shareParams, then runs shareToQQ on a new thread through shareThread.
	 */
	private void onClickShareToQQ() {
		Bundle b = getShareBundle();
		if (b != null) {
			shareParams = b;

			new Thread(shareThread).start();
		}
	}

	private Bundle getShareBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("title", entity.getSubject());
		bundle.putString("imageUrl", entity.getImg());
		bundle.putString("targetUrl", entity.getShare());
		bundle.putString("summary", entity.getDescription());
		bundle.putString("appName", "火鸡岛");
		return bundle;
	}

	private Bundle shareParams = null;
	Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};
	/**
	 * Reads the shareParams set just before the thread started, calls shareToQQ, then sends an
	 * empty message to shareHandler.
	 */
	Runnable shareThread = new Runnable() {
		public void run() {
			doShareToQQ(shareParams);
			shareHandler.sendMessage(shareHandler.obtainMessage());
		}
	};

	private void doShareToQQ(Bundle params) {
		mTencent.shareToQQ(this, params, myListener);

	}

	/**
	 * Routes Tencent callbacks to showResult. onComplete casts the response to JSONObject and
	 * passes it to doComplete, which subclasses override.
	 */
	public class BaseUiListener implements IUiListener {
		@Override
		public void onError(UiError e) {
			showResult("onError:", "code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {

			showResult("onCancel", "");
		}

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}
	}

	/**
	 * Each outcome shows a toast and finishes the activity: success, an error (reported as a QQ
	 * version problem) or a cancel.
	 */
	IUiListener myListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			showResult("shareToQQ:", "成功");
			finish();
		}

		@Override
		public void onError(UiError e) {
			showResult("shareToQQ:", "请检查您手机qq版本");
			finish();
		}

		@Override
		public void onCancel() {
			showResult("shareToQQ", "取消");
			finish();
		}

	};

	/**
	 * 在主线程弹出提示
	 * 
	 * @param base
	 *            标签
	 * @param msg
	 *            内容
	 */
	private void showResult(String base, String msg) {
		// mHandler was created on the main thread in onCreate, so the toast is posted there even
		// when the SDK calls back from another thread; only msg is shown.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ToastView.toast(msg);
			}
		});
	}

	// 新浪

	private IWeiboShareAPI mWeiboShareAPI = null;

	public void weiboShare() {

		// The send runs only when the installed Weibo client reports API support. Otherwise a
		// toast asks the user to install it, and the activity stays open.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				sendMultiMessage();
			} else {
				sendMultiMessage();
			}
		} else {
			Toast.makeText(this, "分享不支持，请安装新浪微博客户端", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Bundles text, a webpage card and an image into one request. The timestamp transaction tags
	 * it, and the reply comes back through onNewIntent and onResponse.
	 */
	private void sendMultiMessage() {

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj();
		weiboMessage.mediaObject = getWebpageObj();
		weiboMessage.imageObject = getImageObj();

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		mWeiboShareAPI.sendRequest(this, request);
	}

	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies this webpage object. Its thumbnail is always the launcher icon,
		// unlike the image object, which prefers Thumb.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = entity.getSubject();
		mediaObject.description = entity.getDescription();

		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Subject and description joined by one space; if the description is null, string
		// concatenation inserts the text "null".
		textObject.text = entity.getSubject() + " " + entity.getDescription();
		return textObject;
	}

	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap;
		// Uses the loaded thumbnail when ready, else the launcher icon, as wechatShare does.
		if (Thumb == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
		} else {
			bitmap = Thumb;
		}
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes the returning Intent to the Weibo SDK, which reports back through onResponse on
		// this activity.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// OK and cancel show fixed toasts and a failure shows the SDK message; other codes show
		// nothing. Every code then finishes the activity.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this,
					"Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG)
					.show();
			break;
		}
		finish();
	}
}
