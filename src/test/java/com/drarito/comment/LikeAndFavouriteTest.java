/*
 * Checks the vote and favourite counters on a post's comment page and on the banner post, and the
 * like counter on a comment. Each tap is read back through the counter's text and its colour: PINK
 * once the user has voted or favourited, GREY otherwise. A post takes one vote. After a like, both
 * like and dislike answer with a toast and keep their counts, while favourite goes up and back
 * down. The tests log in through Posts.logIn, except for a first tap made while logged out to
 * check that it goes to LoginActivity.
 */
package com.drarito.comment;

import static com.drarito.comment.Posts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.drarito.host.Host;
import com.drarito.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Like a comment; like, dislike and favourite (or unfavourite) the post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures take their real sizes, and with them the list its place
public class LikeAndFavouriteTest {
	/**
	 * Colours of an active and an inactive counter. They are compared with getCurrentTextColor, so
	 * they must equal the colours the app sets.
	 */
	private static final int PINK = Color.parseColor("#f68d91"), GREY = Color.parseColor("#a7ada5");
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private int color(String idName) {
		return ((TextView) host.view(idName)).getCurrentTextColor();
	}

	@Test
	public void thePostIsLikedOnceAndFavouritedAndUnfavourited() {
		Posts.comments(host, "雪山日出");
		host.tap("likeTv_comment");
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals("请先登陆", host.newToast());
		// Back to the same comment page before logging in directly, so the next tap is made there.
		host.back();
		Posts.logIn();
		host.tap("likeTv_comment");
		// The first like takes the count from 20 to 21 and turns the counter pink.
		assertEquals("21", text(host, "likeTv_comment"));
		assertEquals(PINK, color("likeTv_comment"));
		host.tap("likeTv_comment");
		assertEquals("您已经操作过了", host.newToast());
		host.tap("dislikeTv_comment"); // one vote a post
		assertEquals("您已经操作过了", host.newToast());
		assertEquals("21", text(host, "likeTv_comment"));
		assertEquals("2", text(host, "dislikeTv_comment"));
		host.tap("collection_comment");
		// Favouriting adds one (5 to 6), and a second tap takes it back to 5 in grey.
		assertEquals("6", text(host, "collection_comment"));
		assertEquals(PINK, color("collection_comment"));
		host.tap("collection_comment");
		assertEquals("5", text(host, "collection_comment"));
		assertEquals(GREY, color("collection_comment"));
	}

	@Test
	public void aDislikeCountsAndACommentIsLikedOnce() {
		Posts.logIn();
		// A different post, so its dislike is a first vote.
		Posts.comments(host, "城市夜景");
		host.tap("dislikeTv_comment");
		assertEquals("1", text(host, "dislikeTv_comment"));
		assertEquals(PINK, color("dislikeTv_comment"));
		host.back();
		// Into another post's comments, where the first comment goes from 4 likes to 5.
		Posts.tapInRow(host, "雪山日出", com.drarito.R.id.tv_pictureadapterlayout_comment);
		host.tap("likeTv_comment_item");
		assertEquals("5", text(host, "likeTv_comment_item"));
		assertEquals(PINK, color("likeTv_comment_item"));
		host.tap("likeTv_comment_item");
		assertEquals("您已经操作过了", host.newToast());
		assertEquals("5", text(host, "likeTv_comment_item"));
		host.type("comment_et_comment", "同感");
		host.tap("comment_bt_comment"); // the new comment comes first, in the row the liked one showed
		assertEquals("同感", text(host, "contentTv_comment_item"));
		// The top row now holds the new comment, so its like counter is grey; the pink belonged to
		// the comment that moved down.
		assertEquals(GREY, color("likeTv_comment_item"));
	}

	@Test
	public void theBannerPostIsLikedAndFavouritedAndItsCommentsLiked() {
		Posts.logIn();
		Posts.bannerPost(host);
		host.tap("likeTv_comment_viewpager");
		assertEquals("13", text(host, "likeTv_comment_viewpager"));
		assertEquals(PINK, color("likeTv_comment_viewpager"));
		host.tap("likeTv_comment_viewpager");
		// Here the second like gets the server's refusal, and the count stays at 13.
		assertEquals("请稍候重试", host.newToast()); // the server keeps one vote a post
		assertEquals("13", text(host, "likeTv_comment_viewpager"));
		host.tap("collection_comment_viewpager");
		// Favourite goes from 0 to 1 and back to 0.
		assertEquals("1", text(host, "collection_comment_viewpager"));
		host.tap("collection_comment_viewpager");
		assertEquals("0", text(host, "collection_comment_viewpager"));
		host.tap("likeTv_comment_item"); // 弹得比我好, 2 likes
		assertEquals("点赞成功", host.newToast());
		assertEquals("3", text(host, "likeTv_comment_item"));
		host.tap("likeTv_comment_item");
		// A second like on the same comment is refused with its own toast.
		assertEquals("您已经点过赞了！", host.newToast());
	}
}
