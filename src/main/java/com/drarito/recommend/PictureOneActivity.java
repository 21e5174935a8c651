/*
 * launch passes the url and kind as extras. onCreate then picks one of three views: the scrolled
 * long image, a GifView or the PhotoView. It loads the picture into that view with the large-image
 * options, and on completion hides the progress bar and either starts GIF playback or sizes the
 * long image to the screen's width.
 */
package com.drarito.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drarito.R;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.weight.GifView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows one picture full screen: kind 1 is a long picture, shown at the screen's width and
 * scrolled up and down; any other kind is a normal picture, zoomable, or played when its url ends
 * in "gif" (the rule PictureActivity uses).
 */
public class PictureOneActivity extends Activity implements View.OnClickListener {

	/**
	 * For example, kind 1 opens the long-picture layout, and any other value opens a normal
	 * picture.
	 */
	public static void launch(Activity activity, String url, int kind) {
		Intent intent = new Intent(activity, PictureOneActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("kind", kind);
		activity.startActivity(intent);
	}

	private ProgressBar pb_pictureone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_one);
		String url = getIntent().getStringExtra("url");
		// A missing "kind" extra reads as 0, so a normal picture.
		int kind = getIntent().getIntExtra("kind", 0);
		pb_pictureone = (ProgressBar) findViewById(R.id.pb_pictureone);
		findViewById(R.id.closeTv_pictureone).setOnClickListener(this);
		ImageView imageView;
		// Kind is checked first, so a long picture whose url ends in "gif" is still shown as a
		// long picture.
		if (kind == 1) {
			findViewById(R.id.photoView_pictureone).setVisibility(View.GONE);
			findViewById(R.id.sv_pictureone).setVisibility(View.VISIBLE);
			imageView = (ImageView) findViewById(R.id.longIv_pictureone);
		} else if (url != null && url.endsWith("gif")) {
			findViewById(R.id.photoView_pictureone).setVisibility(View.GONE);
			GifView gifView = (GifView) findViewById(R.id.gifView_pictureone);
			gifView.setVisibility(View.VISIBLE);
			gifView.setUrl(url);
			imageView = gifView;
		} else {
			// The PhotoView stays visible as the layout declares it.
			imageView = (PhotoView) findViewById(R.id.photoView_pictureone);
		}
		ImageLoadingUtil.loadingImg(imageView, url, ImageLoadingUtil.getImageBigOptions(), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// On a failed load the progress bar stays up.
				if (loadedImage == null) {
					return;
				}
				pb_pictureone.setVisibility(View.GONE);
				// Dispatches on the view handed back by the loader, which is the one picked in
				// onCreate.
				if (view instanceof GifView) {
					((GifView) view).setImageBitmap(loadedImage);
					((GifView) view).init();
					((GifView) view).start();
				} else if (view.getId() == R.id.longIv_pictureone) {
					// The long picture fills the screen's width; its height keeps the ratio.
					int width = getResources().getDisplayMetrics().widthPixels;
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					// The multiplication comes before the division so integer division loses
					// little. For example, a screen 1080 wide and a 600x3000 image give 1080 *
					// 3000 / 600 = 5400.
					lp.height = width * loadedImage.getHeight() / loadedImage.getWidth();
					view.setLayoutParams(lp);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close is the only click handled.
		case R.id.closeTv_pictureone:
			finish();
			break;
		}
	}
}
