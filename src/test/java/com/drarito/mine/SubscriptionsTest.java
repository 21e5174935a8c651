/*
 * Checks SubscribeActivity. subscribe posts add requests for user 1 to the test server before
 * opening the Mine tab, so the list is loaded from the server's state. rows reads the adapter
 * count, and subscribed asks the server which tags remain, so each removal is checked both on
 * screen and on the server. A long press opens a confirm dialog, and only button1 removes the row.
 */
package com.drarito.mine;

import static com.drarito.mine.Mine.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.drarito.channel.ChannelActivity;
import com.drarito.host.Host;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's channels, or a message when there are none; a tap opens one; a long press asks, then unsubscribes. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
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
	 * The subscriptions are posted before Mine.open, so the screen finds them when it first loads.
	 */
	private void subscribe(int... tagids) throws Exception {
		for (int id : tagids) {
			Mine.call("Subscrip", "uid=1&username=13800000000&op=add&tagid=" + id);
		}
		Mine.open(host);
		host.tap("Subscribe_mine");
		assertTrue(host.top() instanceof SubscribeActivity);
	}

	private int rows() {
		return ((ListView) host.view("listview_subscribe")).getAdapter().getCount();
	}

	private JSONArray subscribed() throws Exception {
		return Mine.call("LookSubscrip?uid=1", null).getJSONArray("data");
	}

	@Test
	public void listsOpensAndUnsubscribesAChannel() throws Exception {
		subscribe(1, 2);
		assertEquals(2, rows());
		assertEquals("搞笑", text(host, "tv_middlemainitemadapter_title", 0));
		assertEquals("美图", text(host, "tv_middlemainitemadapter_title", 1));
		// false makes a plain tap, which opens the channel; true makes a long press, which asks to
		// unsubscribe.
		host.row("listview_subscribe", 0, false);
		assertTrue(host.top() instanceof ChannelActivity);
		assertEquals("搞笑", text(host, "tv_channel_back"));
		assertEquals("取消订阅", text(host, "tv_channel_subscribe"));
		host.back();
		host.row("listview_subscribe", 0, true);
		host.tap("button1"); // 确认
		assertEquals(1, rows());
		// Removing row 0, tag 1 (搞笑), moves 美图 up to row 0.
		assertEquals("美图", text(host, "tv_middlemainitemadapter_title", 0));
		assertEquals(1, subscribed().length());
		// On the server only tag 2 is left.
		assertEquals("2", subscribed().getJSONObject(0).getString("tagid"));
	}

	@Test
	public void keepsAChannelWhenNotConfirmedAndSaysWhenThereAreNone() throws Exception {
		subscribe(3);
		host.row("listview_subscribe", 0, true);
		host.tap("button2"); // 取消
		assertEquals(1, rows());
		host.row("listview_subscribe", 0, true);
		host.tap("button1");
		assertEquals(0, rows());
		// Removing the last channel empties the list and shows the toast that there are no
		// subscriptions.
		assertEquals("您目前没有订阅", host.newToast());
		assertEquals(0, subscribed().length());
	}
}
