package com.drarito;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Decodes a whole GIF into its frames. read returns STATUS_OK (0) when every frame was decoded.
 */
public class GifHelper {
	public static final int STATUS_OK = GifDecoder.STATUS_OK;
	public static final int STATUS_FORMAT_ERROR = GifDecoder.STATUS_FORMAT_ERROR;
	public static final int STATUS_OPEN_ERROR = GifDecoder.STATUS_OPEN_ERROR;

	private GifFrame[] frames;

	public static class GifFrame {
		public Bitmap image;
		/** How long the frame stays, in ms. */
		public int delay;

		public GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	/**
	 * Reads the first bytes of the stream and tells whether they are a GIF header.
	 */
	public boolean isGif(InputStream is) {
		byte[] head = new byte[6];
		int n = 0;
		try {
			while (n < head.length) {
				int r = is.read(head, n, head.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		} catch (IOException e) {
			return false;
		}
		// Only the first three bytes are compared, and a stream shorter than six bytes is not a
		// GIF. The bytes read here are used up, so read needs a fresh or reset stream.
		return n == head.length && new String(head, 0, 3).equals("GIF");
	}

	public int read(InputStream is) {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int r;
			// An empty stream gives empty data, and the decoder then returns an error status.
			while ((r = is.read(buf)) > 0) {
				out.write(buf, 0, r);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			return STATUS_OPEN_ERROR;
		}
		StandardGifDecoder decoder = new StandardGifDecoder(new Provider());
		// On any error, frames keeps the result of the last successful read, or null.
		int status = decoder.read(data);
		if (status != STATUS_OK) {
			return status;
		}
		int count = decoder.getFrameCount();
		GifFrame[] list = new GifFrame[count];
		for (int i = 0; i < count; i++) {
			// The decoder starts before the first frame, so it must advance before each
			// getNextFrame, including the first one.
			decoder.advance();
			Bitmap frame = decoder.getNextFrame();
			if (frame == null) {
				// One bad frame fails the whole read, and the frames decoded so far are dropped.
				return STATUS_FORMAT_ERROR;
			}
			// The decoder draws the next frame into its own bitmaps, so each frame is copied.
			list[i] = new GifFrame(frame.copy(Bitmap.Config.ARGB_8888, false), decoder.getDelay(i));
		}
		// frames is replaced only once every frame has been decoded.
		frames = list;
		return STATUS_OK;
	}

	public GifFrame[] getFrames() {
		return frames;
	}

	/**
	 * Hands the decoder new bitmaps and arrays; nothing is pooled, so a released one is simply
	 * left to the garbage collector.
	 */
	private static class Provider implements GifDecoder.BitmapProvider {
		@Override
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		@Override
		public void release(Bitmap bitmap) {
		}

		@Override
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		@Override
		public void release(byte[] bytes) {
		}

		@Override
		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		@Override
		public void release(int[] array) {
		}
	}
}
