/*
 * setUp opens the feed, walks its rows by index until one contains the article's title, opens it,
 * waits for WebViewArticleActivity and taps its share button, so each test starts on
 * ShareActivity. The tests tap a share target, then read back what the app handed over from the
 * SDK classes' static lastShared and lastSent fields, the toast shown, and which screen is on top
 * afterwards.
 */
package com.drarito.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.drarito.host.Host;
import com.drarito.web.WebViewArticleActivity;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share panel, opened from a post's share button, sharing through the QQ, WeChat and Weibo stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Share page address for post 9 on the test server; every target is expected to get this link.
	 */
	private static final String SHARE = "http://127.0.0.1:" + Host.PORT + "/Share/9";
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		host.start(RecommendModifyActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecommendModifyActivity.class));
		// The loop has no upper bound; it ends only when a row's text contains the title.
		for (int i = 0;; i++) {
			if (host.texts(host.view("l_item_recommendmodify", i)).contains("新款手机评测")) {
				host.tap("l_item_recommendmodify", i);
				break;
			}
		}
		host.waitFor(WebViewArticleActivity.class, 2000);
		host.tap("sharedTv_comment_webarticle");
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void sharesThePostToQqReportsAndCloses() {
		assertTrue(host.top() instanceof ShareActivity);
		// The shareCollect button hands the post to Tencent; its Bundle is then read from
		// Tencent.lastShared.
		host.tap("shareCollect");
		assertEquals("成功", host.newToast());
		// After this share the panel closes and the article is on top again.
		assertTrue(host.top() instanceof WebViewArticleActivity);
		Bundle b = Tencent.lastShared;
		assertEquals("新款手机评测", b.getString("title"));
		assertEquals("续航与拍照全面测试", b.getString("summary"));
		assertEquals(SHARE, b.getString("targetUrl"));
		// The picture address is built from the same server and port as the post's image path.
		assertEquals("http://127.0.0.1:" + Host.PORT + "/img/post-9.png", b.getString("imageUrl"));
	}

	@Test
	public void sharesToAWeChatChatAndMomentsAndWeiboWhichCloses() {
		host.tap("shareWx");
		assertEquals("分享成功", host.newToast()); // WeChat's answer, shown by the WeChat entry screen
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastSent;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("新款手机评测", req.message.title);
		assertEquals("续航与拍照全面测试", req.message.description);
		assertEquals(SHARE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// Only the thumbnail's presence is checked, not its bytes.
		assertNotNull(req.message.thumbData);
		// After the chat share the panel stays open, so the next target can be tapped on it.
		assertTrue(host.top() instanceof ShareActivity);
		host.tap("shareWXp");
		assertEquals("分享成功", host.newToast());
		// The shareWXp button differs only in the scene: timeline instead of session.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastSent).scene);
		host.tap("shareWeibo");
		assertEquals("分享成功", host.newToast());
		SendMultiMessageToWeiboRequest w = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastSent;
		// Weibo gets one text: the title, a space, then the summary; the link goes in the media
		// object.
		assertEquals("新款手机评测 续航与拍照全面测试", w.multiMessage.textObject.text);
		assertEquals(SHARE, w.multiMessage.mediaObject.actionUrl);
		assertTrue(host.top() instanceof WebViewArticleActivity);
	}

	@Test
	public void closeButtonTapOutsideAndAMissingPostClose() {
		host.tap("closeBt");
		assertTrue(host.top() instanceof WebViewArticleActivity);
		host.tap("sharedTv_comment_webarticle");
		host.tap("llParent");
		assertTrue(host.top() instanceof WebViewArticleActivity);
		// Starting ShareActivity without any post extra makes it close at once, leaving the
		// article on top.
		host.top().startActivity(new Intent(host.top(), ShareActivity.class));
		host.idle();
		assertTrue(host.top() instanceof WebViewArticleActivity);
	}
}
