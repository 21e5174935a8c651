package com.drarito.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarito.GifHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that plays the GIF at its url. init() decodes the GIF into frames in the
 * background (from the image loader's disk cache when it holds the url, otherwise from the
 * network), and start() shows the frames in turn, each for its own delay, over and over. Both may
 * be called before the frames exist: the animation then starts once they are decoded. Until then
 * the view shows whatever bitmap it was given (the first frame, from the image loader).
 */
public class GifView extends ImageView {
	private String mUrl;
	private GifHelper.GifFrame[] mFrames;
	private boolean mLoading;
	private boolean mRunning;
	private int mIndex;
	/**
	 * Frame changes and decode results both run on the main thread through this handler.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mNextFrame = new Runnable() {

		@Override
		public void run() {
			GifHelper.GifFrame frame = mFrames[mIndex];
			setImageBitmap(frame.image);
			// Wraps after the last frame, so the GIF loops: with 3 frames the index goes 0, 1, 2,
			// 0.
			mIndex = (mIndex + 1) % mFrames.length;
			// A single frame is shown once and nothing more is posted.
			if (mFrames.length > 1) {
				// postDelayed takes milliseconds, so frame.delay is read as milliseconds.
				mHandler.postDelayed(this, frame.delay);
			}
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Starts decoding the url's GIF, unless it is decoded already or being decoded. A failed
	 * decode leaves no frames, so a later init() tries again.
	 */
	public void init() {
		if (mUrl == null || mLoading || mFrames != null) {
			return;
		}
		mLoading = true;
		// The url is fixed for this decode; if setUrl() changes it meanwhile, the result is
		// dropped.
		final String url = mUrl;
		new Thread() {

			@Override
			public void run() {
				GifHelper.GifFrame[] frames = null;
				InputStream is = null;
				try {
					is = open(url);
					GifHelper helper = new GifHelper();
					// Any status but STATUS_OK leaves frames null, the same as a failure.
					if (helper.read(is) == GifHelper.STATUS_OK) {
						frames = helper.getFrames();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
				final GifHelper.GifFrame[] result = frames;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Cleared on every outcome, so a failed decode can be retried by init().
						mLoading = false;
						// An empty result, or one for a url replaced since, is dropped.
						if (result != null && result.length > 0 && url.equals(mUrl)) {
							mFrames = result;
							mIndex = 0;
							// A start() made while decoding takes effect here.
							if (mRunning) {
								mNextFrame.run();
							}
						}
					}
				});
			}
		}.start();
	}

	private InputStream open(String url) throws IOException {
		// The disk cache exists only once the loader is set up; otherwise the GIF comes from the
		// network.
		if (ImageLoader.getInstance().isInited()) {
			File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
			if (file != null) {
				return new FileInputStream(file);
			}
		}
		return new URL(url).openStream();
	}

	/**
	 * Plays the frames, now if they are decoded, otherwise as soon as they are. Does nothing while
	 * already playing.
	 */
	public void start() {
		if (mRunning) {
			return;
		}
		mRunning = true;
		if (mFrames != null) {
			// mNextFrame posts itself again, so one call starts the loop.
			mNextFrame.run();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A page that is gone stops playing; start() plays it again.
		mRunning = false;
		mHandler.removeCallbacks(mNextFrame);
	}
}
