/*
 * Shows one image, whose address comes from the launching intent's "url" extra, in a zoomable
 * PhotoView with a progress bar over it and a close button. onCreate inflates the layout and hands
 * the view, the address, the large-image options and the listener to ImageLoadingUtil. When
 * loading finishes, the nested listener hides the progress bar and shows the bitmap. Clicking the
 * close icon finishes the activity.
 */
package com.drarito.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drarito.R;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.weight.GifView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoPlayActivity extends Activity implements View.OnClickListener{

	String url;
	private PhotoView photoView_photoplay;
	private ImageView closeIv_photoplay;
	private ProgressBar pb_photoplay;
	/**
	 * Created with each activity instance, so its record of shown addresses starts empty every
	 * time this screen opens.
	 */
	private SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_play);
		viewInit();
	}

	private void viewInit() {
		url = getIntent().getStringExtra("url");
		photoView_photoplay = (PhotoView) findViewById(R.id.photoView_photoplay);
		closeIv_photoplay = (ImageView) findViewById(R.id.closeIv_photoplay);
		closeIv_photoplay.setOnClickListener(this);
		pb_photoplay = (ProgressBar) findViewById(R.id.pb_photoplay);
		ImageLoadingUtil.loadingImg(photoView_photoplay, url, ImageLoadingUtil.getImageBigOptions(), animateFirstListener);
		
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the progress bar showing and the view unchanged.
			if (loadedImage != null) {
				pb_photoplay.setVisibility(View.GONE);
				// A GifView is given the bitmap, and then init and start are called in that order.
				if (view instanceof GifView) {
					((GifView) view).setImageBitmap(loadedImage);
					((GifView) view).init();
					((GifView) view).start();
				} else {
					ImageView imageView = (ImageView) view;
					// Only the first completed load of an address fades in, over 500 ms; later
					// loads of the same address set the bitmap directly.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					} else {
						imageView.setImageBitmap(loadedImage);
					}
				}
			}
		}
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeIv_photoplay:
			finish();
			break;
		}
	}

}
