/*
 * Keeps the running Application in a static field so code without a Context can reach it, and
 * offers a Handler bound to the main thread. At start it sets up Universal Image Loader once for
 * the process, with an unlimited disk cache in an "images" folder under the app's cache directory
 * and, by default, caching in memory and on disk.
 */
package com.drarito;

import java.io.File;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.drarito.util.CacheUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {
	private static App ins;
	public static Handler handler = new Handler(Looper.getMainLooper());

	public static App getIns() {
		return ins;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first in onCreate so App.getIns() works for every call made after this point; before
		// onCreate runs, getIns returns null.
		ins = this;
		// Images of both loaders are kept under the app's cache folder, which Settings clears.
		CacheUtil.cacheUrl = getCacheDir().getAbsolutePath();
		File dir = new File(CacheUtil.cacheUrl, "images");
		// The result of mkdirs is ignored; it is false when the folder already exists.
		dir.mkdirs();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(dir))
				.defaultDisplayImageOptions(options).build();
		// Must run before ImageLoader displays anything.
		ImageLoader.getInstance().init(config);
	}
}
