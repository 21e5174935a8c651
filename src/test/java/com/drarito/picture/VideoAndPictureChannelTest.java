/*
 * Drives the video, picture and test video channel screens against the local test server; open
 * starts each one with the channel address in its url extra. logIn saves user 1 so that votes and
 * favourites are allowed, and votesNeedALoginAndCountOnce first runs without it. The tests tap row
 * buttons by index and check counts and colours after each tap. Scrolling to the end loads one
 * more post, and pullDown reloads the first page. playing finds the in-row player of the test
 * channel, and badge reads which drawable a picture row uses as its type mark.
 */
package com.drarito.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.SettingUtil;
import com.drarito.comment.CommentActivity;
import com.drarito.host.Host;
import com.drarito.recommend.ShareActivity;
import com.drarito.user.LoginActivity;
import com.drarito.user.User;
import com.drarito.user.UserCenter;
import com.drarito.video.VideoViewTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video and picture channels list their posts with badges, counts and paging, and each row's buttons act on its post. */
@RunWith(RobolectricTestRunner.class)
public class VideoAndPictureChannelTest {
	/**
	 * Base of the local test server's addresses, from which the channel pages are requested.
	 */
	private static final String SERVER = "http://127.0.0.1:" + Host.PORT;
	/**
	 * Text colour of a vote button once its post has been voted on, checked after a like and for a
	 * disliked post.
	 */
	private static final int PINK = Color.parseColor("#f68d91");
	private Host host;
	/**
	 * Activity from the latest open; list looks its ListView up here, so open must run first.
	 */
	private Activity a;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private static void logIn() {
		User u = new User();
		u.setUserId(1);
		u.setUserName("13800000000");
		u.setNickName("小明");
		UserCenter.getIns().saveUser(u);
	}

	/** As MiddleMainActivity opens a channel from its header, with the server's address for it. */
	private void open(Class<? extends Activity> cls, String url) {
		a = host.start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", url));
	}

	private ListView list(int id) {
		return (ListView) a.findViewById(id);
	}

	private String text(String idName, int n) {
		return ((TextView) host.view(idName, n)).getText().toString();
	}

	/** Scrolls back to the top and drags the list down. */
	private void pullDown(int listId, String pullName) {
		// Puts row 0 first and lets the list settle, so that the drag starts from the top.
		list(listId).setSelection(0);
		host.idle(300);
		host.pull(pullName, true);
	}

	@Test
	public void videoChannelListsPagesAndActsOnEachPost() {
		logIn();
		open(VideoChannelActivity.class, SERVER + "/ChannelPage/1_3_1_10");
		// The expected block is one row's fields in layout order, with the title, the 精 mark, the
		// type, the time and the like count, each as an id followed by its text.
		assertTrue(host.texts(host.root()).contains("tv_videoadapter_layout_title: 科技发布会回顾\n  tv_videoadapter_layout_jing: 精\n"
				+ "  tv_videoadapter_layout_type: 科技\n  tv_videoadapterlayout_time: 2017-03-02 10:00\n  tv_videoadapterlayout_like: 8"));
		assertEquals(10, list(R.id.listview_video).getAdapter().getCount());
		host.tap("tv_videoadapterlayout_like", 0);
		// A like raises the first post's count from 8 to 9 and turns it pink.
		assertEquals("9", text("tv_videoadapterlayout_like", 0));
		assertEquals(PINK, ((TextView) host.view("tv_videoadapterlayout_like", 0)).getCurrentTextColor());
		host.tap("tv_videoadapterlayout_dislike", 1); // 猫咪弹钢琴
		assertEquals("2", text("tv_videoadapterlayout_dislike", 1));
		host.tap("tv_videoadapterlayout_collection", 0);
		// Adding a favourite raises the count from 2 to 3.
		assertEquals("3", text("tv_videoadapterlayout_collection", 0));
		host.tap("tv_videoadapterlayout_collection", 0); // a second tap takes the favourite back
		assertEquals("2", text("tv_videoadapterlayout_collection", 0));
		host.tap("tv_videoadapterlayout_comment", 1);
		// The comment and share screens are waited for for up to 2 s instead of being checked at
		// once.
		assertTrue(host.waitFor(CommentActivity.class, 2000) instanceof CommentActivity);
		host.back();
		host.tap("tv_videoadapterlayout_shared", 0);
		assertTrue(host.waitFor(ShareActivity.class, 2000) instanceof ShareActivity);
		host.back();
		host.scroll("listview_video");
		// Scrolling to the end loads the next page, which adds one post: 10 become 11.
		assertEquals(11, list(R.id.listview_video).getAdapter().getCount());
		pullDown(R.id.listview_video, "pull_videochannel");
		// The pull reloads page one and replaces the list, so the count falls back from 11 to 10
		// instead of growing.
		assertEquals(10, list(R.id.listview_video).getAdapter().getCount());
	}

	@Test
	public void pictureChannelShowsBadgesPagesAndActsOnEachPost() {
		logIn();
		open(PictureChannelActivity.class, SERVER + "/ChannelPage/1_2_1_10");
		ListView lv = list(R.id.listview_picture);
		assertEquals(10, lv.getAdapter().getCount());
		// These rows are built from the adapter directly, outside the ListView, so rows 0, 2 and 3
		// can be checked whether or not they are on screen.
		View gif = lv.getAdapter().getView(2, null, lv), longpic = lv.getAdapter().getView(3, null, lv), album = lv.getAdapter().getView(0, null, lv);
		assertEquals("狗狗接飞盘", ((TextView) gif.findViewById(R.id.tv_pictureadapter_layout_title)).getText().toString());
		assertEquals(R.drawable.new_pictrue_gif, badge(gif));
		assertEquals(R.drawable.new_pictrue_long, badge(longpic));
		// Row 0 has no type mark at all; rows 2 and 3 have the GIF and long-picture marks.
		assertNull(((ImageView) album.findViewById(R.id.img_pictureadapterlayout_pictype)).getDrawable());
		assertTrue(host.texts(host.root()).contains("tv_pictureadapter_layout_title: 春天的花\n  tv_pictureadapter_layout_type: #美图\n"
				+ "  tv_pictureadapterlayout_time: 2017-03-07 08:00\n  tv_pictureadapterlayout_like: 9"));
		host.tap("tv_pictureadapterlayout_like", 1);
		assertEquals("10", text("tv_pictureadapterlayout_like", 1));
		host.tap("tv_pictureadapterlayout_collection", 1);
		assertEquals("3", text("tv_pictureadapterlayout_collection", 1));
		host.tap("l_pictureadapter_all", 1);
		assertTrue(host.waitFor(CommentActivity.class, 2000) instanceof CommentActivity);
		host.back();
		host.scroll("listview_picture");
		assertEquals(11, lv.getAdapter().getCount());
		lv.setSelection(0); // back up: the row is bound anew, with the like and favourite counted
		host.idle(300);
		assertEquals("10", text("tv_pictureadapterlayout_like", 1));
		assertEquals("3", text("tv_pictureadapterlayout_collection", 1));
		pullDown(R.id.listview_picture, "pull_picturechannel");
		assertEquals(10, lv.getAdapter().getCount());
	}

	@Test
	public void testChannelRefreshesFromPageOneAndPlaysOneVideoAtATime() {
		// Turns off the off-Wi-Fi question so that a tap starts playback without a dialog.
		SettingUtil.setTagBolean("wifi_settting", false);
		open(VideoChannelTestActivity.class, SERVER + "/ChannelPage/1_3_1_10");
		ListView lv = list(R.id.listview_video_test);
		host.scroll("listview_video_test");
		assertEquals(11, lv.getAdapter().getCount());
		// Even after page 2 has loaded, the pull starts again from page one, and the next scroll
		// loads page 2 anew.
		pullDown(R.id.listview_video_test, "pull_videochannel_test");
		assertEquals(10, lv.getAdapter().getCount());
		host.scroll("listview_video_test"); // page 2 again
		assertEquals(11, lv.getAdapter().getCount());
		lv.setSelection(0);
		host.idle(300);
		host.tap("img_videoadapterlayout_test", 0);
		VideoViewTest first = playing(lv, 0);
		host.tap("img_videoadapterlayout_test", 0); // row 0's picture is hidden: this is row 1's
		playing(lv, 1);
		// Starting row 1 releases the player of row 0: its mediaPlayer is null.
		assertNull(first.player.mediaPlayer);
		for (int i = 0; i < 3; i++) { // reading on: the rows that played now show other posts
			lv.scrollListBy(lv.getHeight());
			host.idle(300);
		}
		// The rows reused for other posts must show their picture again and not stay hidden from a
		// post that played.
		for (int i = 0; i < lv.getChildCount(); i++) {
			assertEquals(View.VISIBLE, lv.getChildAt(i).findViewById(R.id.img_videoadapterlayout_test).getVisibility());
		}
	}

	private VideoViewTest playing(ListView lv, int row) {
		// The player is taken as the last child of the row's container.
		ViewGroup box = (ViewGroup) lv.getChildAt(row).findViewById(R.id.relativelayout_videochanneltest);
		VideoViewTest v = (VideoViewTest) box.getChildAt(box.getChildCount() - 1);
		// Polls every 200 ms for up to 6 s until a MediaPlayer exists and plays; the assertion
		// after it reports a timeout.
		for (int t = 0; t < 6000 && (v.player.mediaPlayer == null || !v.player.mediaPlayer.isPlaying()); t += 200) {
			host.idle(200);
		}
		assertTrue(v.player.mediaPlayer.isPlaying());
		return v;
	}

	private static int badge(View row) {
		// The drawable's shadow keeps the resource id it was made from, which is compared with the
		// badge drawables.
		return shadowOf(((ImageView) row.findViewById(R.id.img_pictureadapterlayout_pictype)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void votesNeedALoginAndCountOnce() {
		open(VideoChannelActivity.class, SERVER + "/ChannelPage/1_3_1_10");
		host.tap("tv_videoadapterlayout_like", 0);
		// Without a login the like opens LoginActivity with a toast, and the count stays at 8
		// after going back.
		assertTrue(host.waitFor(LoginActivity.class, 2000) instanceof LoginActivity);
		assertEquals("请先登陆", host.newToast());
		host.back();
		assertEquals("8", text("tv_videoadapterlayout_like", 0));
		logIn();
		host.tap("tv_videoadapterlayout_like", 0);
		// The first like counts, from 8 to 9; the second is refused and leaves 9.
		host.tap("tv_videoadapterlayout_like", 0); // the server refuses a second vote
		assertEquals("您已经操作过了", host.newToast());
		assertEquals("9", text("tv_videoadapterlayout_like", 0));
		host.back();
		open(PictureChannelActivity.class, SERVER + "/ChannelPage/1_2_1_10");
		host.tap("tv_pictureadapterlayout_dislike", 0);
		host.back();
		// Opening the channel again loads the dislike mark from the server, not from the previous
		// screen.
		open(PictureChannelActivity.class, SERVER + "/ChannelPage/1_2_1_10");
		assertEquals(PINK, ((TextView) host.view("tv_pictureadapterlayout_dislike", 0)).getCurrentTextColor());
		host.tap("tv_pictureadapterlayout_dislike", 0); // marked by the server: refused on the spot
		assertEquals("您已经操作过了", host.newToast());
		assertEquals("1", text("tv_pictureadapterlayout_dislike", 0));
	}
}
