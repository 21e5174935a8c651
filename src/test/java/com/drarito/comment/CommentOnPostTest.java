/*
 * Drives comment posting on CommentActivity and ViewPagerCommentActivity through the Posts
 * helpers, which reach each screen from the picture channel or the home banner. The tests check
 * this order: an empty draft is refused before login is asked for. A logged-out send opens
 * LoginActivity, and the draft is kept for after the login. A flagged word is refused without
 * adding a row. Replies go into a comment's nested list, not the recycler view, and that list
 * shows three replies until its more link is tapped.
 */
package com.drarito.comment;

import static com.drarito.comment.Posts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarito.R;
import com.drarito.ViewPagerCommentActivity;
import com.drarito.host.Host;
import com.drarito.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Comment on a post, or reply to a comment or a reply, on its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures take their real sizes, and with them the list its place
public class CommentOnPostTest {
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
	 * Reads the input's hint, which names whom the next send replies to.
	 */
	private String hint(String idName) {
		return ((EditText) host.view(idName)).getHint().toString();
	}

	/**
	 * Types into the comment box and taps send in one step.
	 */
	private void send(String text) {
		host.type("comment_et_comment", text);
		host.tap("comment_bt_comment");
	}

	@Test
	public void anEmptyCommentIsRefusedLoggedOutGoesToLoginThenTheCommentShows() {
		Posts.comments(host, "雪山日出");
		// Sending with an empty box is refused before any login check.
		host.tap("comment_bt_comment");
		assertEquals("请输入评论内容", host.newToast());
		send("真好看");
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals("请先登录", host.newToast());
		// After login the app comes back to the comment page, where the text typed earlier is
		// still in the box.
		Posts.logInOnScreen(host);
		assertTrue(host.top() instanceof CommentActivity);
		assertEquals("真好看", text(host, "comment_et_comment")); // the draft waited
		host.tap("comment_bt_comment");
		assertEquals("评论成功", host.newToast());
		// The post had one comment, and the new one makes two.
		assertEquals(2, Posts.rows(host, R.id.recyclerview_comment));
		assertEquals("小明", text(host, "UserNameTv_comment_item"));
		assertEquals("真好看", text(host, "contentTv_comment_item")); // newest first
		// After a successful send the box is cleared and the hint is back to the default, so the
		// next send is a plain comment.
		assertEquals("", text(host, "comment_et_comment"));
		assertEquals("来一发", hint("comment_et_comment"));
		send("含违禁词的话");
		assertEquals("请勿输入敏感词汇", host.newToast());
		assertEquals(2, Posts.rows(host, R.id.recyclerview_comment));
	}

	@Test
	public void repliesToACommentAndToAReplyAndMoreThanThreeFoldUnderMore() {
		// Logged in directly, so each send goes through without the login screen.
		Posts.logIn();
		Posts.comments(host, "雪山日出");
		host.tap("l_comment_item"); // 风景真美, by 小明
		// Tapping a comment row sets the hint to @ and its author, and the sent text is prefixed
		// with that mention.
		assertEquals("@小明", hint("comment_et_comment"));
		send("一起去");
		assertEquals("评论成功", host.newToast());
		// Index 1, because the comment already had one reply at index 0.
		assertEquals("@小明 一起去", text(host, "contentTv_child_item", 1));
		host.row("lv_comment_item", 0, false); // the reply 想去看看, by 小红
		assertEquals("@小红", hint("comment_et_comment"));
		send("好呀");
		assertEquals("@小红 好呀", text(host, "contentTv_child_item", 2));
		// With three replies the more link stays hidden.
		assertEquals(View.GONE, host.top().findViewById(R.id.moreTV_comment_item).getVisibility());
		host.tap("l_comment_item");
		send("带上我");
		assertEquals(1, Posts.rows(host, R.id.recyclerview_comment)); // replies are no rows of their own
		// A fourth reply leaves three replies listed and shows the more link; tapping that link
		// lists all four.
		assertEquals(3, ((ListView) host.view("lv_comment_item")).getCount());
		assertEquals("查看更多回复", text(host, "moreTV_comment_item"));
		host.tap("moreTV_comment_item");
		assertEquals(4, ((ListView) host.view("lv_comment_item")).getCount());
		assertEquals("@小明 带上我", text(host, "contentTv_child_item", 3));
		assertEquals(View.GONE, host.top().findViewById(R.id.moreTV_comment_item).getVisibility());
	}

	@Test
	public void theBannerPostTakesACommentFromWhoLoggedInThere() {
		Posts.bannerPost(host);
		host.type("et_comment_viewpager", "好可爱");
		host.tap("bt_comment_viewpager");
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals("请先登陆", host.newToast());
		Posts.logInOnScreen(host);
		assertTrue(host.top() instanceof ViewPagerCommentActivity);
		host.tap("bt_comment_viewpager");
		assertEquals("评论成功", host.newToast());
		// The banner post had two comments, so the new one makes three and shows in the first row.
		assertEquals(3, Posts.rows(host, R.id.recyclerview_comment_viewpager));
		assertEquals("小明", text(host, "UserNameTv_comment_item"));
		assertEquals("好可爱", text(host, "contentTv_comment_item"));
	}
}
