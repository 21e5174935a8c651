/*
 * Opens ViewPagerChannelActivity with a TagVideoList address, as a banner of type "2" does, and
 * checks it against the stub server's answers. The number after TagVideoList picks the topic: 2
 * has three posts, 5 has 14 posts paged ten at a time, and 99 is unknown. count reads the item
 * count of the recycler view inside the pull-to-refresh wrapper. screen flattens the visible
 * texts, so titles and labels can be matched as one string. Subscribing needs a user, which the
 * test saves straight into UserCenter.
 */
package com.drarito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarito.comment.CommentActivity;
import com.drarito.host.Host;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.user.LoginActivity;
import com.drarito.user.User;
import com.drarito.user.UserCenter;
import com.handmark.pulltorefresh.library.PtrRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A topic banner opens its channel: posts with paging and refresh, its title from the server, and a subscribe button. */
@RunWith(RobolectricTestRunner.class)
public class TopicChannelTest {
	private static final String SERVER = "http://127.0.0.1:" + Host.PORT;
	private Host host;
	private ViewPagerChannelActivity a;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** As MiddleMainActivity opens it for a banner of type "2": the banner's address. */
	private void open(String address) {
		// Keeps the started activity in a, so count can reach its list.
		a = host.start(ViewPagerChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewPagerChannelActivity.class)
				.putExtra("url", address));
	}

	private int count() {
		return ((PtrRecyclerView) a.findViewById(R.id.recyclerview_viewpagerchannel)).getRefreshableView().getAdapter().getItemCount();
	}

	private String screen() {
		return host.texts(host.root());
	}

	@Test
	public void bannerTopicListsItsPostsUnderItsTitle() {
		open(SERVER + "/TagVideoList/2_1_10");
		assertTrue(screen().contains("tv_viewpagerchannel_back: 美图\n  tv_viewpagerchannel_subscribe: 订阅\n"
				+ "  tv_recommendmodify_title: 春天的花(图集)"));
		assertEquals(3, count());
		// A pull replaces the rows rather than appending them, so the count stays 3.
		host.pull("recyclerview_viewpagerchannel", true);
		assertEquals(3, count());
		host.tap("l_item_recommendmodify", 0);
		CommentActivity post = host.waitFor(CommentActivity.class, 2000);
		assertEquals("春天的花", ((RecinmmendEitiy) post.getIntent().getSerializableExtra("entity")).getSubject());
	}

	@Test
	public void pagesAndSubscribesOnceLoggedIn() {
		open(SERVER + "/TagVideoList/5_1_10");
		assertEquals(10, count());
		host.scroll("recyclerview_viewpagerchannel");
		// Scrolling to the end loads page 2, which adds the remaining four posts: 10 + 4 = 14.
		assertEquals(14, count());
		host.tap("tv_viewpagerchannel_subscribe");
		assertTrue(host.waitFor(LoginActivity.class, 2000) instanceof LoginActivity);
		assertEquals("请先登陆", host.newToast());
		// Saving the user this way skips LoginActivity's form and reaches the logged-in state
		// directly.
		User u = new User(); // as LoginActivity saves the server's answer
		u.setUserId(2);
		u.setUserName("13900000000");
		u.setNickName("小红");
		UserCenter.getIns().saveUser(u);
		// Back to the channel, whose next tap must find the saved user.
		host.back();
		host.tap("tv_viewpagerchannel_subscribe");
		// Each successful tap flips the label between 订阅 and 取消订阅.
		assertTrue(screen().contains("tv_viewpagerchannel_subscribe: 取消订阅"));
		assertEquals("操作成功", host.newToast());
		host.tap("tv_viewpagerchannel_subscribe");
		assertTrue(screen().contains("tv_viewpagerchannel_subscribe: 订阅"));
	}

	@Test
	public void anUnknownTopicSaysSo() {
		open(SERVER + "/TagVideoList/99_1_10");
		// An unknown topic shows a toast and leaves the list with no rows.
		assertEquals("请稍候重试频道不存在", host.newToast());
		assertEquals(0, count());
	}
}
