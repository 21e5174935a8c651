/*
 * Drives a post's page under Robolectric through Host, which starts the activities, waits for
 * their requests to the local stub server and reads shown views by their id names. Each test
 * builds a fresh Host and closes it afterwards, so no activities or server carry over from one
 * test to the next. Posts are opened from a channel list or straight from a url. The tests check
 * the header, the counts and the comment rows with their replies, then two failures: a taken-down
 * banner post and a stopped server.
 */
package com.drarito.comment;

import static com.drarito.comment.Posts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.drarito.R;
import com.drarito.ViewPagerCommentActivity;
import com.drarito.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Read a post, from a channel (CommentActivity) or from the banner (ViewPagerCommentActivity), with its comments and replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures take their real sizes, and with them the list its place
public class ReadPostTest {
	/**
	 * Its constructor stops any server still running and starts a new one on Host.PORT.
	 */
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		// close destroys every activity left on the stack, top first, then stops the server.
		host.close();
	}

	@Test
	public void aChannelPostShowsItsHeaderCountsAndCommentsWithReplies() {
		Posts.comments(host, "雪山日出");
		assertEquals("雪山日出", text(host, "titleTv_head_comment"));
		assertEquals("2017-03-03 07:30", text(host, "tv_comment_time"));
		assertEquals("#美图", text(host, "tv_comment_type"));
		assertEquals(View.VISIBLE, host.view("img_format_comment").getVisibility()); // the picture badge
		assertEquals("20", text(host, "likeTv_comment"));
		assertEquals("2", text(host, "dislikeTv_comment"));
		assertEquals("5", text(host, "collection_comment"));
		assertEquals("2", text(host, "replayTv_comment"));
		// Posts.rows counts the list's rows: the single comment is one row, and its reply is drawn
		// inside that row rather than as a row of its own.
		assertEquals(1, Posts.rows(host, R.id.recyclerview_comment));
		assertEquals("小明", text(host, "UserNameTv_comment_item"));
		assertEquals("风景真美", text(host, "contentTv_comment_item"));
		assertEquals("小红", text(host, "UserNameTv_child_item"));
		assertEquals("@小明 想去看看", text(host, "contentTv_child_item"));
		// host.texts writes one "idname: text" line for each shown TextView that has text, so this
		// checks that no moreTV_comment_item with text is on screen.
		assertFalse(host.texts(host.root()).contains("moreTV_comment_item"));
	}

	@Test
	public void theBannerPostShowsRepliesUnderTheirComment() {
		Posts.bannerPost(host);
		assertEquals("猫咪弹钢琴", text(host, "titleTv_head_comment_viewpager"));
		assertEquals("#搞笑", text(host, "tv_comment_type_viewpager"));
		assertEquals("12", text(host, "likeTv_comment_viewpager"));
		assertEquals("1", text(host, "dislikeTv_comment_viewpager"));
		assertEquals("4", text(host, "replayTv_comment_viewpager"));
		assertEquals(2, Posts.rows(host, R.id.recyclerview_comment_viewpager)); // 弹得比我好, 太可爱了: the replies are not rows
		// host.scroll scrolls the RecyclerView by 100000 px to its end, so the last comment and
		// its replies are on screen before the texts are read.
		host.scroll("recyclerview_comment_viewpager");
		String screen = host.texts(host.root());
		// Each line from texts ends in a newline, so the trailing \n makes these checks match
		// whole values, not prefixes.
		assertTrue(screen, screen.contains("contentTv_comment_item: 太可爱了\n"));
		assertTrue(screen, screen.contains("contentTv_child_item: @小红 我家猫也会\n"));
		assertTrue(screen, screen.contains("contentTv_child_item: @小明 真的吗\n"));
	}

	@Test
	public void aBannerPostTakenDownLeavesNoWaitAndTakesNoLike() {
		host.start(ViewPagerCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewPagerCommentActivity.class)
				.putExtra("url", Posts.SERVER + "/BlogPage/99_1_1")); // as the home page opens a banner of type "3"
		// getLatestDialog gives null if no dialog was ever shown, so this needs the page to have
		// opened one and closed it again after the failed load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		host.tap("likeTv_comment_viewpager");
		assertEquals("出现了一些错误，请重新试试", host.newToast());
		// The page stays open after the error; it does not finish.
		assertTrue(host.top() instanceof ViewPagerCommentActivity);
	}

	@Test
	public void withoutTheServerTheCommentsReportAServerError() {
		// The channel list loads while the server is still up, so stopping it afterwards makes
		// only the comment request fail.
		Posts.pictureChannel(host);
		host.server().stop();
		Posts.tapInRow(host, "雪山日出", R.id.tv_pictureadapterlayout_comment);
		assertTrue(host.top() instanceof CommentActivity);
		assertEquals("服务器异常", host.newToast());
		assertEquals(0, Posts.rows(host, R.id.recyclerview_comment));
	}
}
