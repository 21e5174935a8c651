/*
 * Drives the article screen from the recommended feed. openFromFeed starts the feed and scans its
 * title views by index until one starts with the post's title. It taps that row and waits up to
 * 2000 ms for the article activity. logIn saves a fixed user in UserCenter, so bar taps after it
 * act for a logged-in person; before it they lead to the login screen. Counts and colours are read
 * off the bar's TextViews through bar, and toasts and the activity stack through Host.
 */
package com.drarito.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.comment.CommentActivity;
import com.drarito.host.Host;
import com.drarito.recommend.RecommendModifyActivity;
import com.drarito.recommend.ShareActivity;
import com.drarito.user.LoginActivity;
import com.drarito.user.User;
import com.drarito.user.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A link post opened from the feed: its page and its bar of like, dislike, favourite, reply and share. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	private static final int PINK = Color.parseColor("#f68d91");
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Opens the link post "新款手机评测" (blogid 9) from the recommended feed, as a person taps its row. */
	static WebViewArticleActivity openFromFeed(Host host) {
		host.start(RecommendModifyActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecommendModifyActivity.class));
		// The loop has no limit and ends only by returning, so the feed must hold a row whose
		// title starts with the post's title.
		for (int i = 0;; i++) {
			if (((TextView) host.view("tv_recommendmodify_title", i)).getText().toString().startsWith("新款手机评测")) {
				host.tap("l_item_recommendmodify", i);
				return host.waitFor(WebViewArticleActivity.class, 2000);
			}
		}
	}

	/**
	 * Static and needs no Host, so it can run before a screen opens or part way through a test.
	 * The second test calls it after leaving the login screen.
	 */
	static void logIn() {
		User u = new User();
		u.setUserId(1);
		u.setUserName("13800000000");
		u.setNickName("小明");
		UserCenter.getIns().saveUser(u);
	}

	private TextView bar(String id) {
		return (TextView) host.view(id);
	}

	@Test
	public void articleOpensAndItsBarActsOnThePost() {
		logIn();
		WebViewArticleActivity a = openFromFeed(host);
		assertEquals("http://127.0.0.1:" + Host.PORT + "/Article/9", shadowOf((WebView) host.view("webviewarticle")).getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.refushIVarticle).getVisibility()); // the page finished
		// a link that fails shows the panel; stepping back to the article takes it away
		WebView w = (WebView) host.view("webviewarticle");
		// Nothing listens on PORT + 1 in this test, so loading that link fails.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://127.0.0.1:" + (Host.PORT + 1) + "/Article/10");
		host.idle();
		assertTrue(host.texts(host.root()).contains("网络连接失败"));
		host.back();
		assertFalse(host.texts(host.root()).contains("网络连接失败"));
		// The bar starts from the post's counts as the server gives them: 11 likes and 3
		// favourites.
		assertEquals("11", bar("likeTv_comment_webarticle").getText().toString());
		host.tap("likeTv_comment_webarticle");
		assertEquals("12", bar("likeTv_comment_webarticle").getText().toString());
		assertEquals(PINK, bar("likeTv_comment_webarticle").getCurrentTextColor());
		host.tap("likeTv_comment_webarticle"); // the server refuses a second vote
		assertEquals("请稍候重试", host.newToast());
		assertEquals("12", bar("likeTv_comment_webarticle").getText().toString());
		assertEquals("3", bar("collection_comment_webarticle").getText().toString());
		host.tap("collection_comment_webarticle");
		assertEquals("4", bar("collection_comment_webarticle").getText().toString());
		assertEquals(PINK, bar("collection_comment_webarticle").getCurrentTextColor());
		// Unlike the like, a second favourite tap is not refused. It takes the count back to 3 and
		// the text back to grey #a7ada5.
		host.tap("collection_comment_webarticle");
		assertEquals("3", bar("collection_comment_webarticle").getText().toString());
		assertEquals(Color.parseColor("#a7ada5"), bar("collection_comment_webarticle").getCurrentTextColor());
		host.tap("replayTv_comment_webarticle");
		assertTrue(host.top() instanceof CommentActivity);
		host.back();
		host.tap("sharedTv_comment_webarticle");
		assertTrue(host.top() instanceof ShareActivity);
		// Closes the share screen so the next tap reaches the article's own back button.
		host.tap("closeBt");
		host.tap("backIv_webviewarticle");
		assertTrue(host.top() instanceof RecommendModifyActivity);
		// Back on the article finishes the activity, not only hides it.
		assertTrue(a.isDestroyed());
	}

	@Test
	public void barAsksForLoginAndStartsFromThePostsFlags() {
		openFromFeed(host);
		// With no saved user the tap does not vote. It opens the login screen and shows a toast.
		host.tap("dislikeTv_comment_webarticle");
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals("请先登陆", host.newToast());
		host.back();
		logIn();
		host.tap("dislikeTv_comment_webarticle");
		// Once logged in, the first dislike goes through and raises the count from 1 to 2.
		assertEquals("2", bar("dislikeTv_comment_webarticle").getText().toString());
		host.tap("backIv_webviewarticle");
		openFromFeed(host);
		// the feed now marks the post as disliked: the bar starts pink, and a second dislike is refused on the spot
		assertEquals(PINK, bar("dislikeTv_comment_webarticle").getCurrentTextColor());
		// Read and dropped, so the check below sees only the toast from the next tap.
		host.newToast();
		host.tap("dislikeTv_comment_webarticle");
		assertEquals("您已经操作过了", host.newToast());
		assertEquals("2", bar("dislikeTv_comment_webarticle").getText().toString());
	}
}
