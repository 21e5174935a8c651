/*
 * A progress bar shows until the image loader delivers the image. The bitmap then goes onto the
 * GifView, and init and start are called in that order to begin playback. The close button
 * finishes the activity.
 */
package com.drarito.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.drarito.R;
import com.drarito.util.ImageLoadingUtil;
import com.drarito.weight.GifView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Plays the GIF whose address arrives in the "url" intent extra: its first frame shows as soon as
 * the image loader has it, then the GifView plays all frames.
 */
public class GifPlayActivity extends Activity implements View.OnClickListener {

	private GifView gifView_gifplay;
	private ProgressBar pb_gifplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_play);
		String url = getIntent().getStringExtra("url");
		gifView_gifplay = (GifView) findViewById(R.id.gifView_gifplay);
		pb_gifplay = (ProgressBar) findViewById(R.id.pb_gifplay);
		findViewById(R.id.closeTv_gifplay).setOnClickListener(this);
		// The view is given its address before loading starts, so it already has the url when
		// onLoadingComplete calls init.
		gifView_gifplay.setUrl(url);
		ImageLoadingUtil.loadingImg(gifView_gifplay, url, ImageLoadingUtil.getImageBigOptions(), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// When loading fails or yields no bitmap, the progress bar stays and nothing
				// plays.
				if (loadedImage != null) {
					pb_gifplay.setVisibility(View.GONE);
					// The order is bitmap, then init, then start.
					gifView_gifplay.setImageBitmap(loadedImage);
					gifView_gifplay.init();
					gifView_gifplay.start();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close is the only click handled.
		case R.id.closeTv_gifplay:
			finish();
			break;
		}
	}
}
