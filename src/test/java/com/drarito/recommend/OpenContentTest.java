/*
 * Drives the comment screen's picture button on a fresh Host per test and checks which screen
 * opens for each kind of post: a single picture shown whole, a tall picture stretched to the
 * screen's width inside a scroll view, a three-picture album paged by swipes, and a link loaded in
 * a web view. setUp builds the Host and tearDown closes it. shown() idles the host before it reads
 * an image view's drawable, so a picture fetched from the server has time to arrive.
 */
package com.drarito.recommend;

import static com.drarito.comment.Posts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.drarito.comment.CommentActivity;
import com.drarito.comment.Posts;
import com.drarito.host.Host;
import com.drarito.web.WebViewActivity;
import com.drarito.web.WebViewArticleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A post's picture opens its content by type: a picture, a long picture, an album, a link; and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded with their real sizes
public class OpenContentTest {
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
	 * Idles the host for 1000 before reading, so an image load that finishes later still counts;
	 * the view must be an ImageView or the cast fails.
	 */
	private Drawable shown(String idName) {
		host.idle(1000);
		return ((ImageView) host.view(idName)).getDrawable();
	}

	@Test
	public void aPictureOpensWholeAndALongPictureAtTheScreensWidth() {
		Posts.comments(host, "雪山日出");
		host.tap("img_comment");
		assertTrue(host.top() instanceof PictureOneActivity);
		assertEquals(480, shown("photoView_pictureone").getIntrinsicWidth()); // the server's big picture
		// A normal picture goes into the photo view, and the long-picture scroll view stays GONE;
		// the two views are used one at a time.
		assertEquals(View.GONE, host.top().findViewById(com.drarito.R.id.sv_pictureone).getVisibility());
		host.tap("closeTv_pictureone");
		assertTrue(host.top() instanceof CommentActivity);
		host.back();
		// Opens the long-picture post's comment screen through its comment cell in the feed row,
		// not through the row itself.
		Posts.tapInRow(host, "一图看懂手机发展史", com.drarito.R.id.tv_pictureadapterlayout_comment);
		host.tap("img_comment");
		assertTrue(shown("longIv_pictureone") != null);
		int width = host.top().getResources().getDisplayMetrics().widthPixels;
		// The height follows the picture's aspect ratio at full width: for a 480x2400 picture,
		// height = width * 2400 / 480 = width * 5, so a 480-pixel-wide screen gives 2400.
		assertEquals(width * 5, host.view("longIv_pictureone").getLayoutParams().height); // 480x2400, at full width
		assertEquals(View.GONE, host.top().findViewById(com.drarito.R.id.photoView_pictureone).getVisibility());
		// Being able to scroll down shows that the stretched picture is taller than the visible
		// area.
		assertTrue(host.view("sv_pictureone").canScrollVertically(1));
	}

	@Test
	public void anAlbumShowsTheServersPicturesAndCaptionsOneBySwipe() {
		Posts.comments(host, "春天的花");
		host.tap("img_comment");
		assertTrue(host.top() instanceof PictureActivity);
		assertEquals("1/3  桃花", text(host, "titleTv"));
		host.swipe("view_pager", true);
		assertEquals("2/3  樱花", text(host, "titleTv"));
		host.swipe("view_pager", true);
		assertEquals("3/3  油菜花", text(host, "titleTv"));
		host.swipe("view_pager", true); // the last one
		assertEquals("3/3  油菜花", text(host, "titleTv"));
		// A swipe back from the last picture goes to the previous one; the title reads
		// "index/total", two spaces, then that picture's caption.
		host.swipe("view_pager", false);
		assertEquals("2/3  樱花", text(host, "titleTv"));
		host.tap("closeIv");
		assertTrue(host.top() instanceof CommentActivity);
	}

	@Test
	public void aLinkOpensItsPageAndShareOpensTheSharePanel() {
		// Starts the feed activity directly with its own Intent, without MainActivity's tabs.
		host.start(RecommendModifyActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecommendModifyActivity.class));
		host.tap("l_item_recommendmodify", 1); // 新款手机评测, an article
		host.waitFor(WebViewArticleActivity.class, 2000);
		host.tap("replayTv_comment_webarticle");
		assertTrue(host.top() instanceof CommentActivity);
		assertEquals("新款手机评测", text(host, "titleTv_head_comment"));
		host.tap("img_comment");
		assertTrue(host.top() instanceof WebViewActivity);
		// Robolectric's WebView shadow records the last URL loaded; the article address is built
		// from Posts.SERVER and post 9.
		assertEquals(Posts.SERVER + "/Article/9", shadowOf((WebView) host.view("webview")).getLastLoadedUrl());
		// Going back from the web view returns to the comment screen, where the share button is
		// tapped.
		host.back();
		host.tap("sharedTv_comment");
		assertTrue(host.top() instanceof ShareActivity);
	}
}
