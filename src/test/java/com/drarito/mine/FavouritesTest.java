package com.drarito.mine;

import static com.drarito.mine.Mine.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.drarito.comment.CommentActivity;
import com.drarito.host.Host;
import com.drarito.web.WebViewArticleActivity;
import com.handmark.pulltorefresh.library.PtrRecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** The favourites, by tab and page; a row opens its post; a long press asks, then removes it. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** The user favourites these posts, the last one newest. */
	private void favourite(int... blogids) throws Exception {
		for (int id : blogids) {
			// The list is newest first, so the order of ids here sets the rows.
			Mine.call("LikeOrCollection", "type=fav&uid=1&click=1&oid=" + id);
		}
		Mine.open(host);
		host.tap("collection_mine");
		assertTrue(host.top() instanceof CollectionActivity);
	}

	private int rows() {
		return ((PtrRecyclerView) host.view("recyclerview_all_fragment")).getRefreshableView().getAdapter().getItemCount();
	}

	private String title(int n) {
		return text(host, "tv_recommendmodify_title", n);
	}

	/** A finger held on the view, then lifted. */
	private void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		// The finger is held for 1000 idle, longer than Android's default long-press timeout, then
		// lifted at the same spot.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		host.idle(1000);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		host.idle();
	}

	@Test
	public void listsTheFavouritesByTabAndOpensThem() throws Exception {
		favourite(9, 3, 11, 1);
		assertEquals(4, rows());
		assertEquals("猫咪弹钢琴(视频)", title(0));
		assertEquals("今日段子(话题)", title(1));
		host.tap("tv_collection_2"); // 视频
		assertEquals(1, rows());
		assertEquals("猫咪弹钢琴(视频)", title(0));
		host.tap("tv_collection_3"); // 图片
		assertEquals(1, rows());
		assertEquals("雪山日出(图片)", title(0));
		host.tap("tv_collection_4"); // 文章
		assertEquals(2, rows());
		assertEquals("今日段子(话题)", title(0));
		host.tap("l_item_recommendmodify", 1);
		assertTrue(host.top() instanceof WebViewArticleActivity); // 新款手机评测, a link
		host.back();
		host.tap("tv_collection_1");
		host.tap("l_item_recommendmodify", 0);
		assertTrue(host.top() instanceof CommentActivity);
		assertEquals("猫咪弹钢琴", text(host, "titleTv_head_comment"));
	}

	/** Confirms the removal asked about, at once: the answers to earlier ones may not be in yet. */
	private void confirmNow() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void asksBeforeRemovingAndPagesOn() throws Exception {
		int[] ids = { 26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 1 };
		// 17 favourites; the first page shows 15.
		favourite(ids);
		assertEquals(15, rows());
		// With the server down, the next page never arrives and the count stays at 15.
		host.server().stop(); // the network drops as the user reads on
		host.scroll("recyclerview_all_fragment");
		assertEquals(15, rows());
		// The new server starts empty, so the favourites are posted to it again.
		ReflectionHelpers.setStaticField(Host.class, "server", StubServer.start(Host.PORT)); // and is back
		for (int id : ids) {
			Mine.call("LikeOrCollection", "type=fav&uid=1&click=1&oid=" + id); // to a server started anew
		}
		((PtrRecyclerView) host.view("recyclerview_all_fragment")).getRefreshableView().scrollToPosition(0);
		host.idle();
		host.scroll("recyclerview_all_fragment");
		assertEquals(17, rows()); // the page that failed is asked for again
		host.scroll("recyclerview_all_fragment");
		assertEquals("没有更多了", host.newToast());
		((PtrRecyclerView) host.view("recyclerview_all_fragment")).getRefreshableView().scrollToPosition(0);
		host.idle();
		// The first row shows its comment count; after removal, the new first row shows none.
		assertEquals("评论 4", text(host, "tv_reply_recommend_modify", 0));
		longPress(host.view("l_item_recommendmodify", 0));
		// A long press asks; it does not open the post.
		assertTrue(host.top() instanceof CollectionActivity); // the post stays closed under the question
		assertTrue(host.texts(host.root()).contains("取消收藏吗？"));
		host.tap("button2"); // 取消
		assertEquals(17, rows());
		longPress(host.view("l_item_recommendmodify", 0));
		host.tap("button1"); // 确认
		assertEquals("已取消", host.newToast());
		assertEquals(16, rows());
		assertEquals("今日段子(话题)", title(0));
		assertEquals("评论", text(host, "tv_reply_recommend_modify", 0));
		// The server's list confirms the removal.
		JSONArray kept = Mine.call("UserFavList/1_0_1_20?uid=1", null).getJSONObject("data").getJSONArray("content");
		assertEquals(16, kept.length());
		assertFalse(kept.toString().contains("猫咪弹钢琴"));
		host.view("l_item_recommendmodify", 0).performLongClick(); // 今日段子, then 晚安电台 before its answer
		confirmNow();
		// Waits in real time without running the main looper, so the first answer can arrive but
		// is not handled yet. Two removals from 16 leave 14.
		Thread.sleep(500);
		host.view("l_item_recommendmodify", 1).performLongClick();
		confirmNow();
		host.idle();
		assertEquals(14, rows());
		assertEquals("晨跑记录(视频)", title(0));
	}
}
