package com.drarito.util;

import java.io.File;
import java.io.IOException;

import android.os.Environment;

public class FileUtils {
	/**
	 * Whether external storage is mounted and writable.
	 */
	public static boolean getSDCardState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates (if needed) the file fileName in the folder dir under external storage.
	 */
	public static File createSDFile(String dir, String fileName) throws IOException {
		// dir is appended as text, so it must start with a separator, e.g. "/pics".
		File folder = new File(Environment.getExternalStorageDirectory() + dir);
		folder.mkdirs();
		File file = new File(folder, fileName);
		// Leaves an existing file as it is; throws IOException when the folder could not be made.
		file.createNewFile();
		return file;
	}
}
