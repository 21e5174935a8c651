/*
 * Drives the home screen of MainActivity through a Host, with a fresh Host for each test that is
 * closed afterwards. Tests find views by id name, tap them, and check which activity is on top and
 * what it shows, with texts compared to what the stub server sends. The banner arrives only after
 * the server answers, so banner() polls for it before any test reads its adapter. One test stops
 * the shared static server before opening the screen to check the failure path.
 */
package com.drarito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarito.MainActivity;
import com.drarito.ViewPagerChannelActivity;
import com.drarito.ViewPagerCommentActivity;
import com.drarito.all.AllActivity;
import com.drarito.channel.ChannelActivity;
import com.drarito.channel.MoreChannelActivity;
import com.drarito.host.Host;
import com.drarito.mine.SubscribeActivity;
import com.drarito.picture.PictureChannelActivity;
import com.drarito.picture.VideoChannelActivity;
import com.drarito.serach.SearchModifyActivity;
import com.drarito.user.LoginActivity;
import com.drarito.user.User;
import com.drarito.user.UserCenter;
import com.drarito.web.WebViewActivity;
import com.seldanor.view.SuperPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** The home tab (MiddleMainActivity): banner, shortcuts, sections of channel tiles, search, back. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	/**
	 * Built anew before each test and closed after it.
	 */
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
	 * Starts MainActivity with an explicit intent for that class rather than the launcher intent.
	 */
	private void openHome() {
		host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/**
	 * Reads the text of the view with that id name, and throws ClassCastException if it is not a
	 * TextView.
	 */
	private String title(String idName) {
		return ((TextView) host.view(idName)).getText().toString();
	}

	/** Taps the shown view and checks the screen it opens. */
	private void open(String idName, int n, Class<? extends Activity> screen) {
		host.tap(idName, n);
		assertTrue(idName + " opened " + host.top(), screen.isInstance(host.top()));
	}

	/**
	 * Reads ImageView's internal mResource field by reflection. That is the resource id last set
	 * on dot i, which the test compares with the focus and normal indicator drawables.
	 */
	private int dotShown(LinearLayout dots, int i) {
		return ReflectionHelpers.getField(dots.getChildAt(i), "mResource");
	}

	/** The banner, once the server's answer has put it at the top of the list. */
	private SuperPager banner() {
		// host.view throws IllegalArgumentException while the view is absent, so this idles 100 ms
		// and retries. The failure at i = 101 is rethrown, after about 10.1 s of idling.
		for (int i = 0; ; i++) {
			try {
				return (SuperPager) host.view("supgerpager_view_middle");
			} catch (IllegalArgumentException e) {
				if (i > 100) {
					throw e;
				}
				host.idle(100);
			}
		}
	}

	@Test
	public void bannerShowsServerPicturesWithDotsAndAdvancesByItself() {
		openHome();
		SuperPager banner = banner();
		ViewPager pager = (ViewPager) banner.findViewById(com.seldanor.R.id.super_pager);
		LinearLayout dots = (LinearLayout) banner.findViewById(com.seldanor.R.id.pager_indicator);
		SuperAdapter pictures = (SuperAdapter) pager.getAdapter();
		assertEquals(3, pictures.getCount());
		assertEquals(3, dots.getChildCount());
		// Each 3000 ms idle must move the pager one page on, and the last page must wrap back to
		// 0; the sequence 0, 1, 2, 0 checks both. At each page, only that page's dot may show the
		// focus drawable.
		for (int page : new int[] { 0, 1, 2, 0 }) {
			assertEquals(page, pager.getCurrentItem());
			for (int i = 0; i < 3; i++) {
				assertEquals(i == page ? com.seldanor.R.drawable.image_indicator_focus : com.seldanor.R.drawable.image_indicator,
						dotShown(dots, i));
			}
			host.idle(3000);
		}
		for (int i = 0; i < 3; i++) { // the server's pictures (480 px wide), not the grey placeholder
			assertEquals(480, ((BitmapDrawable) ((ImageView) pictures.getItem(i)).getDrawable()).getBitmap().getWidth());
		}
		// The texts are matched on ": " plus the text plus a newline, so each shortcut and section
		// name must appear as a whole text, not inside a longer one.
		String shown = host.texts(host.top().getWindow().getDecorView());
		for (String s : new String[] { "全部", "视频", "图片", "文章", "热门频道", "搞笑", "美图", "我的订阅" }) {
			assertTrue(s, shown.contains(": " + s + "\n"));
		}
	}

	@Test
	public void bannerPictureOpensWebPageTopicOrPostByItsType() {
		openHome();
		SuperAdapter pictures = (SuperAdapter) ((ViewPager) banner().findViewById(com.seldanor.R.id.super_pager)).getAdapter();
		Class<?>[] screens = { WebViewActivity.class, ViewPagerChannelActivity.class, ViewPagerCommentActivity.class };
		// Entry 0 is null because the web page's title is not checked. Pictures 1 and 2 show their
		// titles in different header views.
		String[] titles = { null, "美图", "猫咪弹钢琴" };
		for (int i = 0; i < 3; i++) {
			pictures.getItem(i).performClick(); // a finger on picture i
			host.idle();
			assertTrue(screens[i].isInstance(host.top()));
			if (i > 0) {
				assertEquals(titles[i], title(i == 1 ? "tv_viewpagerchannel_back" : "titleTv_head_comment_viewpager"));
			}
			// Back returns to the home screen so the next picture's click lands on a live banner.
			host.back();
		}
	}

	@Test
	public void shortcutsOpenTheirChannels() {
		openHome();
		open("l_middlemain_all", 0, AllActivity.class);
		assertEquals("全部", title("tv_all_title"));
		host.back();
		open("l_middlemain_vedio", 0, VideoChannelActivity.class);
		host.back();
		open("l_middlemain_img", 0, PictureChannelActivity.class);
		host.back();
		// The article shortcut opens the same AllActivity as the first shortcut; only the title
		// tells them apart.
		open("l_middlemain_context", 0, AllActivity.class);
		assertEquals("文章", title("tv_all_title"));
	}

	@Test
	public void sectionMoreAndTilesOpenChannelsAndSubscriptionsNeedLogin() {
		openHome();
		// Scrolls so the section rows are laid out. Tap index n picks the nth view with that id:
		// index 1 is the 精选专题 section's more link and index 0 the 热门频道 one.
		host.scroll("recyclerview_middlemain");
		open("tv_middlemainadapter_layout_more", 1, MoreChannelActivity.class);
		assertEquals("精选专题", title("tv_morechannel_title"));
		host.back();
		open("tv_middlemainadapter_layout_more", 0, MoreChannelActivity.class);
		assertEquals("热门频道", title("tv_morechannel_title"));
		host.back();
		host.row("listview_middlemainadapter", 1, false);
		assertTrue(host.top() instanceof ChannelActivity);
		assertEquals("美图", title("tv_channel_back"));
		host.back();
		// Row 2 is the subscriptions tile. With no user saved it sends to LoginActivity with a
		// toast; once a user with id 1 is saved, the same row opens SubscribeActivity.
		host.row("listview_middlemainadapter", 2, false);
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals("请先登录", host.newToast());
		host.back();
		User u = new User();
		u.setUserId(1);
		UserCenter.getIns().saveUser(u);
		host.row("listview_middlemainadapter", 2, false);
		assertTrue(host.top() instanceof SubscribeActivity);
	}

	@Test
	public void searchOpensAndBackTwiceLeaves() {
		openHome();
		open("seachTopIv_middlemain", 0, SearchModifyActivity.class);
		// The first back closes the search screen, the second only shows the press-again toast,
		// and the third leaves the app, so no activity remains on top.
		host.back();
		host.back();
		assertEquals("再按一次退出 ", host.newToast());
		host.back();
		assertNull(host.top());
	}

	@Test
	public void noAnswerSaysSoAndShowsNoHeader() {
		((StubServer) ReflectionHelpers.getStaticField(Host.class, "server")).stop();
		openHome();
		boolean said = false;
		// Scans every toast shown in the application, reading each shadow's private text field by
		// reflection. startsWith allows more text after the message.
		for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			said |= ReflectionHelpers.<String>getField(shadowOf(t), "text").startsWith("服务器异常,请检查一下网络");
		}
		assertTrue(said);
		// Without the answer the header with the shortcuts is never added, so 全部 appears nowhere
		// in the window.
		assertFalse(host.texts(host.top().getWindow().getDecorView()).contains("全部"));
	}
}
