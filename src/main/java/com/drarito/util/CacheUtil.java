package com.drarito.util;

import java.io.File;

/**
 * The app's image cache; App sets cacheUrl to the cache folder that both image loaders use.
 */
public class CacheUtil {
	public static String cacheUrl;

	/**
	 * Deletes every file under the folder; the folders stay so the loaders can write again.
	 * Runs on a worker thread.
	 */
	public static void clearCache(String path) {
		File[] files = new File(path).listFiles();
		// listFiles() is null when the path is missing or not a folder; there is nothing to clear
		// then.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearCache(file.getAbsolutePath());
			} else {
				file.delete();
			}
		}
	}
}
