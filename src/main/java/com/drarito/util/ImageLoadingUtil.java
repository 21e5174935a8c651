package com.drarito.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows network images through Universal Image Loader (set up in App). Null options mean the
 * loader's defaults.
 */
public class ImageLoadingUtil {

	/**
	 * The given drawable shows while loading, for an empty url and when loading fails.
	 */
	public static DisplayImageOptions getImageOptions(int drawable) {
		// Not round, so the image is drawn in its own shape.
		return getImageOptions(drawable, false);
	}

	/**
	 * With round true the image is drawn as a circle (avatars).
	 */
	public static DisplayImageOptions getImageOptions(int drawable, boolean round) {
		// Cached in memory and on disk, so a list that scrolls back shows the image without
		// loading it again.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).cacheOnDisk(true);
		if (round) {
			builder.displayer(new CircleBitmapDisplayer());
		}
		return builder.build();
	}

	/**
	 * For a picture shown alone and zoomed: decoded at full size, not kept in memory.
	 */
	public static DisplayImageOptions getImageBigOptions() {
		// NONE_SAFE keeps full size unless the bitmap is too big to draw. RGB_565 takes two bytes
		// a pixel instead of four, with no alpha: 1000×1000 is 2 MB rather than 4 MB.
		return new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE_SAFE).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static void loadingImg(ImageView imageView, String url) {
		// Uses the options the loader was set up with, so no placeholder unless those give one.
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void loadingImg(ImageView imageView, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static void loadingImg(ImageView imageView, String url, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, listener);
	}

	public static void loadingImg(ImageView imageView, String url, DisplayImageOptions options,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}
}
