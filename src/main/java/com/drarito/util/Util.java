package com.drarito.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Util {
	/** The longest side, in pixels, of a compressed image. */
	private static final int MAX_SIDE = 800;

	/**
	 * Everything here is static; the constructor keeps nothing.
	 */
	public Util(Activity activity) {
	}

	/**
	 * Scales the image at srcPath down to at most MAX_SIDE pixels a side and writes it to
	 * destPath as a JPEG. Failures are only logged.
	 */
	public static void compressImage(String srcPath, String destPath) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass reads only the size, without decoding pixels.
			opts.inJustDecodeBounds = true;
			decode(srcPath, opts);
			int sample = 1;
			// Doubles until the longest side fits: 3000×2000 gives 3000/2 = 1500, then 3000/4 =
			// 750, so sample 4 and about 750×500.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			// Fresh options, so inJustDecodeBounds is off and pixels are decoded.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = decode(srcPath, opts);
			if (bitmap == null) {
				ULog.e("compressImage: cannot decode " + srcPath);
				return;
			}
			FileOutputStream out = new FileOutputStream(destPath);
			// JPEG has no alpha, so any transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			ULog.e("compressImage: " + e);
		}
	}

	private static Bitmap decode(String path, BitmapFactory.Options opts) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		return bitmap;
	}

	/**
	 * The MD5 digest of the text, as 32 lower-case hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff gives 0..255, so each byte is exactly two hex digits, e.g. -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
