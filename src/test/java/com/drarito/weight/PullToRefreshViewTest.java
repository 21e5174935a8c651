/*
 * Puts the more-channel layout in a bare activity, fills its list with three rows and counts how
 * often each listener of the PullToRefreshView runs. pull makes a vertical drag from the view's
 * centre: a down, then ten moves of a tenth of by each, 20 ms apart, then an up at 240 ms. A
 * positive by drags down and a negative one drags up. Both counts are compared as one string,
 * header first, such as "1 0".
 */
package com.drarito.weight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarito.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull-down header and pull-up footer listeners, on the layout MoreChannelActivity uses. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {
	/**
	 * Single-element arrays, so the lambdas below can increment them.
	 */
	private final int[] header = new int[1], footer = new int[1];

	@Test
	public void pullDownRunsTheHeaderListenerAndPullUpTheFooterOne() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.activity_more_channel);
		((ListView) a.findViewById(R.id.listview_morechannel))
				.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[] { "搞笑", "美图", "影视" }));
		PullToRefreshView view = (PullToRefreshView) a.findViewById(R.id.pull_morechannel);
		view.setOnHeaderRefreshListener(v -> header[0]++);
		view.setOnFooterRefreshListener(v -> footer[0]++);
		// Runs the work posted to the main looper before the first pull.
		shadowOf(Looper.getMainLooper()).idle();

		pull(view, 300);
		assertEquals("1 0", header[0] + " " + footer[0]);
		// no other pull while the header shows
		pull(view, -300);
		assertEquals("1 0", header[0] + " " + footer[0]);
		view.onHeaderRefreshComplete();
		pull(view, -300);
		assertEquals("1 1", header[0] + " " + footer[0]);
		view.onFooterRefreshComplete();
		// a pull shorter than the bar does nothing; refresh() runs the header listener
		pull(view, 40);
		assertEquals("1 1", header[0] + " " + footer[0]);
		view.refresh();
		assertEquals("2 1", header[0] + " " + footer[0]);
	}

	private static void pull(PullToRefreshView v, float by) {
		// The drag starts at the view's centre, so with by = 300 the finger ends 300 px below it
		// and with -300 the same distance above.
		float x = v.getWidth() / 2f, from = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + by * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, from + by, 0));
	}
}
