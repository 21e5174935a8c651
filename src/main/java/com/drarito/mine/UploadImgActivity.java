/*
 * Lets the user pick a gallery image or take a photo, optionally crop it to a square, compress it
 * to a file on external storage and hand that file to a static callback. launch stores the
 * callback and starts the activity; onCreate reads the crop flag and shows a chooser dialog whose
 * buttons start camera or gallery intents under distinct request codes. onActivityResult routes
 * each result by request code: crop mode goes through the system crop screen and compresses into
 * avatar.png, while non-crop mode runs BitmapCompressTask off the UI thread. On success both
 * routes end in uploadAvatar, which calls the callback and finishes.
 */
package com.drarito.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarito.BaseActivity;
import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.util.FileUtils;
import com.drarito.util.ULog;
import com.drarito.util.Util;
import com.drarito.weight.DialogTools;
import com.drarito.weight.ToastView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 头像上传界面
 */
public class UploadImgActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Replaced in initWidgets by the "isCrop" extra, which defaults to true, so the two-argument
	 * launch always means crop mode.
	 */
	private boolean isCrop = true;//是否返回裁剪后的图按片
	
	private Dialog dialog;
	
	/**
	 * Static so launch can set it before the activity exists; a later launch replaces an earlier
	 * caller's callback.
	 */
	private static OnUploadSuccess callback;

	private static final String TEMP = "temporary.jpg";
	
	/**
	 * Static and set in onClick before the camera starts, because the camera result handler reads
	 * this path instead of anything in the returned intent.
	 */
	private static String sendPhotoUrl = "";
	
	public static void launch(Activity activity, OnUploadSuccess callback) {
		Intent intent = new Intent(activity, UploadImgActivity.class);
		UploadImgActivity.callback = callback;
		activity.startActivity(intent);
	}
	
	public static void launch(Activity activity, OnUploadSuccess callback, boolean isCrop) {
		Intent intent = new Intent(activity, UploadImgActivity.class);
		UploadImgActivity.callback = callback;
		intent.putExtra("isCrop", isCrop);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_img_activity);
		this.initWidgets();
		this.initData();
	}

	
	private void initWidgets() {
		 isCrop = getIntent().getBooleanExtra("isCrop", true);
	}
	
	private void initData() {
		// The dialog appears before tempFile is assigned, but button clicks are dispatched on the
		// main thread only after this method returns, so tempFile is set by then.
		showPhotoDialog();
		/** 获取图片在sd卡的存放位置 */
		tempFile = new File(Environment.getExternalStorageDirectory(), TEMP);

	}

	/* 拍照请求码 */
	protected static final int GET_IMAGE_VIA_CAMERA = 1;
	/* 图库获取请求码 */
	protected static final int GET_IMAGE_VIA_SDCARD = 0;
	/* 裁剪请求码 */
	protected static final int GET_IMAGE_VIA_ZOOM = 2;
	
	protected static final int GET_IMAGE_VIA_SDCARD_NOTCROP = 3;
	
	protected static final int GET_IMAGE_VIA_CAMERA_NOTCROP = 4;

	/* 用户选择图片后(获取图库图片或拍照)，自动生成的一个Uri */
	private Uri imageUri;

	/**
	 * Fixed file in the storage root; in crop mode the camera writes the full photo here and the
	 * GET_IMAGE_VIA_CAMERA branch decodes it from the same path.
	 */
	private File tempFile;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBt:
			dialog.dismiss();
			this.finish();
			break;
		case R.id.localBt:
			Intent lintent = new Intent(Intent.ACTION_PICK, null);
			lintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			lintent.putExtra("return-data", true);
			// The request code alone decides which branch of onActivityResult handles the picked
			// image.
			if (isCrop) 
				startActivityForResult(lintent, GET_IMAGE_VIA_SDCARD);
			else 
				startActivityForResult(lintent, GET_IMAGE_VIA_SDCARD_NOTCROP);
			
			dialog.dismiss();
			break;
		case R.id.cameraBt:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
			if (isCrop) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(tempFile));
				startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
			}else {
				// Builds the output path as the drarito folder plus a 14-digit timestamp ending in
				// ".jp", creating the folder first so the camera can write into it.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String strImgPath = Environment.getExternalStorageDirectory().toString() + "/drarito/";
					String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jp";
					sendPhotoUrl = strImgPath + fileName;
					ULog.d("相机拍照路径:" + sendPhotoUrl);
					File out = new File(strImgPath);
					if (!out.exists()) {
						out.mkdirs();
					}
					out = new File(strImgPath, fileName);
					strImgPath = strImgPath + fileName;// 该照片的绝对路径
					Uri uri = Uri.fromFile(out);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, GET_IMAGE_VIA_CAMERA_NOTCROP);
				} else {
					ToastView.toast("SD卡不可用！");
				}
			}
			dialog.dismiss();
			break;
		default:
			break;
		}

	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any non-OK result, such as the user backing out of the camera or gallery, closes this
		// activity.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case GET_IMAGE_VIA_SDCARD:
				Bitmap bm = decodeUriAsBitmap(data.getData());
				if (null == bm) {
					ToastView.toast("请重新选择图片");
				} else {
					// Both sides must be at least 240 pixels; a 300x200 image fails on its height,
					// shows a toast and finishes. A null bitmap only shows a toast and keeps the
					// activity open.
					if ((bm.getHeight() < 240) || (bm.getWidth() < 240) )  {
						ToastView.toast("图片尺寸过小， 请重新上传！");
						finish();
					} else {
						cropImageUri(data.getData());
					}
				}
				
				break;

			case GET_IMAGE_VIA_CAMERA:
				Bitmap bm1 = decodeUriAsBitmap(Uri.fromFile(tempFile));
				if (null == bm1) {
					ToastView.toast("请重新选择图片");
				} else {
					if ((bm1.getHeight() < 240) || (bm1.getWidth() < 240) )  {
						ToastView.toast("图片尺寸过小， 请重新上传！");
						finish();
					} else {
						cropImageUri(Uri.fromFile(tempFile));
					}
				}
				
				break;

			// imageUri here is the crop output location set in cropImageUri, not the source image,
			// so the size check runs again on the cropped result.
			case GET_IMAGE_VIA_ZOOM:
				if (imageUri != null) {
					Bitmap bm2 = decodeUriAsBitmap(imageUri);
					if (null == bm2) {
						ToastView.toast("请重新选择图片");
					} else {
						if ((bm2.getHeight() < 240) || (bm2.getWidth() < 240) )  {
							ToastView.toast("图片尺寸过小， 请重新上传！");
							finish();
						} else {
							boolean isCanUser = FileUtils.getSDCardState();
							if (!isCanUser) {
								ToastView.toast("储存卡状态不可用");
								this.finish();
								return;
							}
							File file = null;
							try {
								// The cropped image is compressed into /drarito/avatar.png; file
								// stays null if createSDFile throws, and that null is still passed
								// on.
								file = FileUtils.createSDFile("/drarito/", "avatar.png");
								file.createNewFile();
								Util.compressImage(imageUri.getPath(), file.getAbsolutePath());
							} catch (IOException e) {
								e.printStackTrace();
							}
							uploadAvatar(file);
						}
					}
				}
				break;
				
			case GET_IMAGE_VIA_SDCARD_NOTCROP:
				try {
					ContentResolver resolver = this.getContentResolver();
					Uri originalUri = data.getData(); // 获得图片的uri
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver,
							originalUri); // 显得到bitmap图片
					String[] proj = { MediaStore.Images.Media.DATA };
					// Maps the content Uri to a filesystem path through the MediaStore DATA
					// column, since the compression task works on paths. Any exception is only
					// logged, and the activity stays open.
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					sendPhotoUrl = cursor.getString(column_index);
					uploadPhoto(sendPhotoUrl);
					ULog.d("相册图片地址:" + sendPhotoUrl);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case GET_IMAGE_VIA_CAMERA_NOTCROP:
				ULog.d("图片保存地址:" + sendPhotoUrl);
				// The camera wrote its photo to the path chosen in onClick before it was launched.
				uploadPhoto(sendPhotoUrl);
				break;

			default:
				break;
			}
		} else {
			this.finish();
		}
	}

	private void uploadAvatar(File file) {
		// The activity finishes only when a callback is present; with a null callback it stays
		// open.
		if (null != callback) {
			callback.onUploadSuccess(file);
			this.finish();
		}
	}
		
	/**
	 * Returns null on an IOException, on OutOfMemoryError, or when BitmapFactory cannot decode the
	 * stream.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * <p>
	 * 裁剪头像
	 * <p>
	 * 
	 * @param uri
	 */
	private void cropImageUri(Uri uri) {
		// Reassigned below to the fixed crop output file, which is what the GET_IMAGE_VIA_ZOOM
		// branch later reads.
		this.imageUri = uri;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// crop="true"是设置在开启的intent中设置显示的view可以剪裁
		// A 1:1 aspect ratio forces a square crop.
		intent.putExtra("aspectX", 1);// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// temp file
		this.imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// With return-data false, the cropped image comes back through the EXTRA_OUTPUT file
		// rather than inside the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, GET_IMAGE_VIA_ZOOM);
	}

	/**
	 * 照片选择对话框
	 */
	public void showPhotoDialog() {
		dialog = new Dialog(this, R.style.waitting_dialog);
		View view = LinearLayout.inflate(this, R.layout.user_photo_dialog, null);
		dialog.setContentView(view);
		view.getLayoutParams().width = SettingUtil.getDisplaywidthPixels();
		TextView cameraBt = (TextView) view.findViewById(R.id.cameraBt);
		final TextView localBt = (TextView) view.findViewById(R.id.localBt);
		TextView cancelBt = (TextView) view.findViewById(R.id.cancelBt);
		TextView deleteBt = (TextView) view.findViewById(R.id.deleteBt);
		View cutLine = view.findViewById(R.id.cut_line);
		// The delete option and its divider are hidden because this screen only adds images.
		deleteBt.setVisibility(View.GONE);
		cutLine.setVisibility(View.GONE);
		cameraBt.setOnClickListener(this);
		localBt.setOnClickListener(this);
		cancelBt.setOnClickListener(this);
		// Returning true consumes every key while the dialog is open; Back also finishes the
		// activity, so the user never sees an empty screen.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					UploadImgActivity.this.finish();
				}
				return true;
			}
		});
		dialog.show();
	}
	
	public void uploadPhoto(String fileurl) {
		new BitmapCompressTask().execute(fileurl);
	}
	
	/**
	 * onPreExecute shows a waiting dialog on the UI thread, doInBackground compresses off it, and
	 * onPostExecute hands the file to uploadAvatar back on the UI thread.
	 */
	class BitmapCompressTask extends AsyncTask<String, Integer, File> {
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogTools.showWaittingDialog(UploadImgActivity.this);
		}

		@Override
		protected File doInBackground(String... params) {
			ULog.d("上传的本地的图片路径:" + params[0]);
			String FileUrl = Environment.getExternalStorageDirectory() + "/drarito/thumbnail/";
			File folder = new File(FileUrl);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// Naming by the MD5 of the source path means the same source image always maps to the
			// same thumbnail file and overwrites it.
			File f = new File(FileUrl + Util.md5(params[0]) + ".jp");
			try {
				f.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			Util.compressImage(params[0], f.getAbsolutePath());
			ULog.d("缩略图路径:" + f.getParent() + "/" + f.getName());
			// 本地缩略图完整路径加文件名
			
			params[0] = FileUrl + "/" + f.getName();// 只传本地的缩略图的图片名称 
			// The rewritten params[0] is used only for this log; the returned File is what reaches
			// the callback.
			ULog.d("上传的的本地缩略图的图片路径:" + params[0]);
			return f;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			uploadAvatar(result);
		}
		
	}
	/**
	 * 上传头像成功回调接口
	 * 
	 */
	public static interface OnUploadSuccess {
		public void onUploadSuccess(File file);
	}
}
