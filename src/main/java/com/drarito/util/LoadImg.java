/*
 * Each url is looked up in a shared in-memory LRU cache, then in an "img" folder under the app's
 * cache dir named by the url's MD5, and downloaded into that folder only when missing. Memory hits
 * return synchronously; everything else runs on a small shared thread pool, fills the memory cache
 * and hands the bitmap to the callback via App.handler.
 */
package com.drarito.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.drarito.App;

/**
 * Loads a bitmap from memory, from the cache folder, or from the network. A bitmap already in
 * memory is returned at once; otherwise null is returned and the callback later gets the bitmap
 * on the main thread.
 */
public class LoadImg {
	/**
	 * Capacity is counted in bytes: one eighth of the maximum heap, e.g. 256 MB gives 32 MB of
	 * bitmaps, with sizeOf charging each bitmap its byte count. Least recently used entries are
	 * evicted first; being static, all instances share it.
	 */
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Three workers shared by every instance; two calls for the same url before it reaches memory
	 * each queue their own load.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private File dir;

	public interface ImageDownloadCallBack {
		void onImageDownload(ImageView imageView, Bitmap bitmap);
	}

	public LoadImg(Context context) {
		dir = new File(context.getCacheDir(), "img");
	}

	public Bitmap loadImage(final ImageView imageView, final String url,
			final ImageDownloadCallBack callBack) {
		// A null or empty url returns null and never reaches the callback.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = memory.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				// On a failed download or decode the callback is never called.
				if (bitmap == null) {
					return;
				}
				memory.put(url, bitmap);
				App.handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageDownload(imageView, bitmap);
					}
				});
			}
		});
		return null;
	}

	private Bitmap load(String url) {
		// The MD5 hex of the url gives a 32-character file name for any url.
		File file = new File(dir, Util.md5(url));
		if (!file.exists()) {
			dir.mkdirs();
			// Downloading into a .tmp file and renaming it only after the full copy keeps a
			// partial download from being taken as a cached image; on error the temp file is
			// deleted.
			File temp = new File(dir, file.getName() + ".tmp");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(temp);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				conn.disconnect();
			} catch (Exception e) {
				ULog.e("LoadImg " + url + " " + e);
				temp.delete();
				return null;
			}
			temp.renameTo(file);
		}
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			// decodeStream gives null for data it cannot decode; the file stays on disk.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
