/*
 * Opens a post's picture and a post's GIF, with native graphics so that images are really decoded.
 * The first test opens the picture channel through Posts, taps one row's picture, waits for it to
 * load, and zooms it with two hand-built taps from tapAt. The second opens a post's comments, taps
 * its image to reach GifPlayActivity, waits for the progress bar to go, and then samples the shown
 * bitmap every 100 ms to count the different frames.
 */
package com.drarito.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarito.R;
import com.drarito.comment.Posts;
import com.drarito.host.Host;
import com.drarito.weight.GifView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;

/** A post's picture opens zoomable (PhotoPlayActivity) and its GIF plays (GifPlayActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures and GIF frames decoded for real
public class PlayPictureTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * A down and an up 40 ms apart at the same point, sent straight to the view, make one tap for
	 * its gesture handling.
	 */
	private void tapAt(View v, long t, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aChannelPictureOpensAndZoomsOnADoubleTap() {
		Posts.pictureChannel(host);
		Posts.tapInRow(host, "城市夜景", R.id.img_pictureadapterlayout);
		assertTrue(host.top() instanceof PhotoPlayActivity);
		host.idle(1000);
		PhotoView photo = (PhotoView) host.view("photoView_photoplay");
		assertEquals(480, photo.getDrawable().getIntrinsicWidth());
		assertEquals(View.GONE, host.top().findViewById(R.id.pb_photoplay).getVisibility());
		assertEquals(1f, photo.getScale(), 0.01f);
		long t = SystemClock.uptimeMillis();
		tapAt(photo, t, photo.getWidth() / 2f, photo.getHeight() / 2f);
		// The second tap starts 120 ms after the first, inside the usual double-tap window, so
		// PhotoView zooms instead of seeing two single taps.
		tapAt(photo, t + 120, photo.getWidth() / 2f, photo.getHeight() / 2f);
		host.idle(1000);
		// The zoom is animated, hence the wait; the message shows how far the scale got.
		assertTrue("scale " + photo.getScale(), photo.getScale() > 1.5f);
		host.tap("closeIv_photoplay");
		assertTrue(host.top() instanceof PictureChannelActivity);
	}

	@Test
	public void aGifPlaysAllItsFramesOverAndOver() {
		Posts.comments(host, "狗狗接飞盘");
		host.tap("img_comment");
		assertTrue(host.top() instanceof GifPlayActivity);
		// Polls up to 50 times at 100 ms, about 5 s, and stops as soon as the bar is gone; the
		// assertion after it reports a bar that never went.
		for (int i = 0; i < 50 && host.top().findViewById(R.id.pb_gifplay).getVisibility() != View.GONE; i++) {
			host.idle(100); // the first frame comes
		}
		host.idle(500);
		assertEquals(View.GONE, host.top().findViewById(R.id.pb_gifplay).getVisibility());
		GifView gif = (GifView) host.view("gifView_gifplay");
		Set<Bitmap> frames = new HashSet<>();
		for (int i = 0; i < 20; i++) { // 2 s: the server's GIF has 4 frames of 200 ms
			// Twenty samples 100 ms apart cover the animation twice, so at least four bitmaps in
			// the set show that the frames change.
			frames.add(((BitmapDrawable) gif.getDrawable()).getBitmap());
			host.idle(100);
		}
		assertTrue("frames " + frames.size(), frames.size() >= 4);
		host.tap("closeTv_gifplay");
		assertTrue(host.top() instanceof com.drarito.comment.CommentActivity);
	}
}
