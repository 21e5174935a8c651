/*
 * Opens MainActivity, taps the first tab to show the recommended feed, and tests its
 * pull-to-refresh list: the first page of ten posts and their row texts, paging by scroll until
 * the server has no more, starting over from the refresh button or a pull down, a signed-in user's
 * like surviving a pull, rows and tags opening their screens, and leaving the app with two backs.
 * list() unwraps the PtrRecyclerView to its inner RecyclerView, and rows() counts adapter items,
 * so rows that are not laid out are counted too.
 */
package com.drarito.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drarito.MainActivity;
import com.drarito.channel.ChannelActivity;
import com.drarito.comment.CommentActivity;
import com.drarito.host.Host;
import com.drarito.serach.SearchModifyActivity;
import com.drarito.user.User;
import com.drarito.user.UserCenter;
import com.drarito.web.WebViewArticleActivity;
import com.handmark.pulltorefresh.library.PtrRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recommended feed tab (RecommendModifyActivity): pages of posts, refresh, rows, tags, search, back. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedTest {
	/**
	 * View id name that the host's view, scroll and pull helpers look up.
	 */
	private static final String LIST = "recyclerview_comment_modify";
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private void openFeed() {
		host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		host.tap("tabItemLL1");
	}

	private RecyclerView list() {
		return ((PtrRecyclerView) host.view(LIST)).getRefreshableView();
	}

	private int rows() {
		return list().getAdapter().getItemCount();
	}

	@Test
	public void feedShowsFirstPageOfPosts() {
		openFeed();
		assertEquals(10, rows());
		// host.texts dumps the list's views as indented "id: text" lines; the dump is also the
		// failure message, so a failed contains shows what was on screen.
		String shown = host.texts(list());
		assertTrue(shown, shown.contains("tv_recommendmodify_title: 今日段子(话题)\n  tv_recommendmodify_isvedio: 搞笑\n"
				+ "  tv_recommendmodify_time: 2017-03-11 09:30\n  tv_like_recommend_modify: 25\n"));
		assertTrue(shown, shown.contains("tv_recommendmodify_title: 新款手机评测(链接)"));
		// Scrolling to position 7 and idling binds the later rows, so they show up in the next
		// dump.
		list().scrollToPosition(7);
		host.idle();
		shown = host.texts(list());
		assertTrue(shown, shown.contains("tv_recommendmodify_title: 猫咪弹钢琴(视频)"));
		assertTrue(shown, shown.contains("tv_reply_recommend_modify: 评论 4"));
	}

	@Test
	public void scrollLoadsNextPageUntilEmptyAndRefreshesStartOver() {
		openFeed();
		host.scroll(LIST);
		// Page one gives 10 rows and page two adds one, so 11; the next scroll finds an empty
		// page, shows a toast and leaves 11.
		assertEquals(11, rows());
		// newToast returns null when no toast has been shown since the last read.
		assertNull(host.newToast());
		host.scroll(LIST);
		assertEquals("敬请期待", host.newToast());
		assertEquals(11, rows());
		assertTrue(host.texts(list()).contains("公园散步(视频)"));
		host.tap("img_recommend_modify_refresh");
		// The refresh button drops the loaded pages and reloads page one: back to 10 rows.
		assertEquals(10, rows());
		assertTrue(host.texts(list()).contains("今日段子(话题)"));
		host.scroll(LIST); // after a refresh the next page is page 2 again
		assertEquals(11, rows());
		// The list goes back to the top first, because a pull down only refreshes from there.
		list().scrollToPosition(0);
		host.idle();
		host.pull(LIST, true);
		assertEquals(10, rows());
		host.scroll(LIST);
		assertEquals(11, rows());
	}

	@Test
	public void pullDownKeepsTheSignedInUsersMarks() {
		// Signs in user 1 before the feed opens, so the like made below belongs to that user.
		User u = new User();
		u.setUserId(1);
		u.setUserName("13800000000");
		u.setNickName("小明");
		UserCenter.getIns().saveUser(u);
		openFeed();
		host.tap("l_item_recommendmodify", 0);
		host.tap("likeTv_comment");
		host.back();
		host.pull(LIST, true);
		host.tap("l_item_recommendmodify", 0);
		assertTrue(host.top() instanceof CommentActivity);
		// After a pull down the post's like button still has the liked colour, so refreshed rows
		// keep the user's marks.
		assertEquals(Color.parseColor("#f68d91"), ((TextView) host.view("likeTv_comment")).getCurrentTextColor());
	}

	@Test
	public void rowOpensPostOrArticleAndTagOpensChannel() {
		openFeed();
		host.tap("l_item_recommendmodify", 0);
		assertTrue(host.top() instanceof CommentActivity);
		assertEquals("今日段子", ((TextView) host.view("titleTv_head_comment")).getText().toString());
		host.back();
		host.tap("l_item_recommendmodify", 1);
		assertTrue(host.top() instanceof WebViewArticleActivity);
		host.back();
		// The tag cell of row 1 opens that post's channel, whose back button shows the channel
		// name.
		host.tap("tv_recommendmodify_isvedio", 1);
		assertTrue(host.top() instanceof ChannelActivity);
		assertEquals("科技", ((TextView) host.view("tv_channel_back")).getText().toString());
	}

	@Test
	public void searchOpensAndBackTwiceWithinTwoSecondsLeaves() throws InterruptedException {
		openFeed();
		host.tap("seachTopIv_recommendmodify");
		assertTrue(host.top() instanceof SearchModifyActivity);
		host.back();
		// The first back closes search; this second one, on the feed, only shows the exit hint.
		host.back();
		assertEquals("再按一次退出 ", host.newToast());
		Thread.sleep(2100); // the app reads the wall clock: more than two seconds later, only the hint again
		host.back();
		assertEquals("再按一次退出 ", host.newToast());
		// A back within two seconds of the last hint leaves the app, so no activity is left on
		// top.
		host.back();
		assertNull(host.top());
	}
}
