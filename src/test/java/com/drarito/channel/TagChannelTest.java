/*
 * Opens ChannelActivity by tag id and name against the stub server, starting each test logged out.
 * The first test walks the paging: 10 rows, then 14 after page 2, and a pull that resets to 10. It
 * then opens a post, and checks that a lost connection during paging adds nothing until a
 * restarted server serves page 2 again. The second test uses the real login form, subscribes, and
 * reopens the channel to see that the subscription was kept before unsubscribing. The third uses
 * an id the server rejects, and checks the toasts, the fallback title and the closed dialog.
 */
package com.drarito.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarito.R;
import com.drarito.comment.CommentActivity;
import com.drarito.host.Host;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.user.LoginActivity;
import com.drarito.user.UserCenter;
import com.handmark.pulltorefresh.library.PtrRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** A tag's channel lists its posts with paging and refresh, titled with the tag, and subscribes or unsubscribes. */
@RunWith(RobolectricTestRunner.class)
public class TagChannelTest {
	private Host host;
	private ChannelActivity a;

	@Before
	public void setUp() {
		host = new Host();
		UserCenter.getIns().clearUser(); // as after a logout
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** As a post's tag or a home page tile opens it: the tag's id and name. */
	private void open(String id, String name) {
		a = host.start(ChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
				.putExtra("id", id).putExtra("name", name));
	}

	private int count() {
		return ((PtrRecyclerView) a.findViewById(R.id.recyclerview_channel)).getRefreshableView().getAdapter().getItemCount();
	}

	private String screen() {
		return host.texts(host.root());
	}

	@Test
	public void listsPagesAndRefreshesTheTagsPosts() throws Exception {
		open("5", "日常");
		assertTrue(screen().contains("tv_channel_back: 日常\n  tv_channel_subscribe: 订阅\n  tv_recommendmodify_title: 晨跑记录(视频)"));
		assertEquals(10, count());
		host.scroll("recyclerview_channel");
		// Tag 5 has 14 posts: a page of 10, then the last 4.
		assertEquals(14, count());
		((PtrRecyclerView) a.findViewById(R.id.recyclerview_channel)).getRefreshableView().scrollToPosition(0);
		// Scrolled back to the top and idled before the pull, as a person refreshes from the top.
		host.idle(300);
		host.pull("recyclerview_channel", true);
		assertEquals(10, count());
		host.tap("l_item_recommendmodify", 0);
		CommentActivity post = host.waitFor(CommentActivity.class, 2000);
		assertEquals("晨跑记录", ((RecinmmendEitiy) post.getIntent().getSerializableExtra("entity")).getSubject());
		host.back();
		host.server().stop(); // the network is lost while page 2 loads
		host.scroll("recyclerview_channel");
		// With the server stopped, page 2 fails and no rows are added.
		assertEquals(10, count());
		// A new stub on the same port stands for the network coming back. The finally block stops
		// it even when the assertion fails.
		StubServer up = StubServer.start(Host.PORT);
		try {
			((PtrRecyclerView) a.findViewById(R.id.recyclerview_channel)).getRefreshableView().scrollToPosition(0);
			host.idle(300);
			// The failed load must not have moved the page on, since this retry still yields the
			// same 14 rows.
			host.scroll("recyclerview_channel"); // page 2 again
			assertEquals(14, count());
		} finally {
			up.stop();
		}
	}

	@Test
	public void subscribesAfterLoggingInAndFlipsTheLabel() {
		open("1", "搞笑");
		host.tap("tv_channel_subscribe");
		assertTrue(host.waitFor(LoginActivity.class, 2000) instanceof LoginActivity);
		assertEquals("请先登陆", host.newToast());
		host.type("UserNameET", "13800000000");
		host.type("passWordET", "abc123");
		host.tap("loginBt");
		host.back(); // from the profile the login opens, back to the channel
		// The very same activity instance is on top, so the channel kept its state through the
		// login.
		assertTrue(host.top() == a);
		host.tap("tv_channel_subscribe");
		assertTrue(screen().contains("tv_channel_subscribe: 取消订阅"));
		assertEquals("操作成功", host.newToast());
		host.back();
		// Reopening replaces a with a new activity, whose label comes only from the server's
		// answer.
		open("1", "搞笑"); // the server remembers it
		assertTrue(screen().contains("tv_channel_subscribe: 取消订阅"));
		host.tap("tv_channel_subscribe");
		assertTrue(screen().contains("tv_channel_subscribe: 订阅"));
		assertEquals("操作成功", host.newToast());
	}

	@Test
	public void anUnknownTagShowsNothingAndSaysSo() {
		open("99", ""); // the server's error has no data object
		assertEquals("请稍后再试", host.newToast());
		assertEquals(0, count());
		// With no data object, the title shows 返回 instead of the empty name that was passed in.
		assertTrue(screen().contains("tv_channel_back: 返回"));
		host.pull("recyclerview_channel", true);
		assertEquals("请稍后重新尝试", host.newToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog closes
	}
}
