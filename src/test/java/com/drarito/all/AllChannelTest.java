package com.drarito.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.drarito.R;
import com.drarito.channel.ChannelActivity;
import com.drarito.comment.CommentActivity;
import com.drarito.host.Host;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.util.LoadImg;
import com.drarito.web.WebViewArticleActivity;
import com.handmark.pulltorefresh.library.PtrRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The home page's "全部" and "文章" channels list their posts, page, refresh, shuffle, and open a post or a tag. */
@RunWith(RobolectricTestRunner.class)
public class AllChannelTest {
	private static final String SERVER = "http://127.0.0.1:" + Host.PORT;
	private Host host;
	private AllActivity a;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** As MiddleMainActivity opens it from its header: the server's channel address, where 0 or 1, a title. */
	private void open(String url, int where, String title) {
		// "where" 0 opens a post's comments on tap, 1 opens its link; "title" is shown in the
		// header.
		a = host.start(AllActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllActivity.class)
				.putExtra("url", url).putExtra("where", where).putExtra("title", title));
	}

	private int count() {
		return ((PtrRecyclerView) a.findViewById(R.id.recyclerview_all)).getRefreshableView().getAdapter().getItemCount();
	}

	/** Back to the top of the list and drags it down, as a person refreshes. */
	private void pullDown() {
		((PtrRecyclerView) a.findViewById(R.id.recyclerview_all)).getRefreshableView().scrollToPosition(0);
		// A pull refreshes only from the top of the list; the 300 ms lets the scroll reach it
		// first.
		host.idle(300);
		host.pull("recyclerview_all", true);
	}

	private String screen() {
		return host.texts(host.root());
	}

	@Test
	public void listsPagesAndRefreshesAllPosts() {
		open(SERVER + "/ChannelPage/1_0_1_10", 0, "全部");
		assertTrue(screen().contains("tv_all_title: 全部"));
		assertTrue(screen().contains("tv_recommendmodify_title: 晚安电台(声音)\n  tv_recommendmodify_isvedio: 影视"));
		// Pages hold 10 posts: 10, then 20, then 26, since the third page has 6.
		assertEquals(10, count());
		host.scroll("recyclerview_all");
		assertEquals(20, count());
		host.scroll("recyclerview_all");
		assertEquals(26, count());
		host.scroll("recyclerview_all"); // page 4 is empty: nothing is added
		assertEquals(26, count());
		pullDown();
		// A refresh goes back to the first page only: 10 rows, not 26.
		assertEquals(10, count());
		// The first row after the refresh is again the first post of page 1.
		assertEquals("晚安电台", ((ContextRecommendModifyAdapter) ((PtrRecyclerView) a.findViewById(R.id.recyclerview_all))
				.getRefreshableView().getAdapter()).getList().get(0).getSubject());
	}

	@Test
	public void randomShowsOnePageAndStopsPagingUntilAPull() {
		open(SERVER + "/ChannelPage/1_0_1_10", 0, "全部");
		// Random replaces the list with one shuffled page of 10.
		host.tap("tv_all_random");
		assertEquals(10, count());
		host.scroll("recyclerview_all");
		// Scrolling after random loads nothing more, so the count stays 10.
		assertEquals(10, count());
		pullDown();
		host.scroll("recyclerview_all");
		// After a pull, paging works again: 10 plus a second page of 10.
		assertEquals(20, count());
	}

	@Test
	public void picturesStillComingWhenTheListIsShuffledAreDropped() throws InterruptedException {
		((android.util.LruCache<?, ?>) ReflectionHelpers.getStaticField(LoadImg.class, "memory")).evictAll(); // a new app process
		open(SERVER + "/ChannelPage/1_0_1_10", 0, "全部");
		RecyclerView list = ((PtrRecyclerView) a.findViewById(R.id.recyclerview_all)).getRefreshableView();
		// Picture loads run on threads of their own, so real time must pass for them to finish.
		list.scrollBy(0, list.getHeight()); // a flick down a screen: the next rows' pictures are asked for
		Thread.sleep(1500); // and have come before the app goes on
		host.tap("tv_all_random");
		// Pictures arriving for rows the shuffle replaced must not change the list: still 10 rows.
		assertEquals(10, count());
	}

	@Test
	public void rowOpensThePostAndTagOpensItsChannel() {
		open(SERVER + "/ChannelPage/1_0_1_10", 0, "全部");
		host.tap("tv_recommendmodify_isvedio", 0); // 影视, the tag of 晚安电台
		ChannelActivity channel = host.waitFor(ChannelActivity.class, 2000);
		// The tag id reaches ChannelActivity as a string extra, and its name becomes the header.
		assertEquals("3", channel.getIntent().getStringExtra("id"));
		assertTrue(screen().contains("tv_channel_back: 影视"));
		host.back();
		host.tap("l_item_recommendmodify", 0); // where 0: always the comments, even for a post with a link
		CommentActivity post = host.waitFor(CommentActivity.class, 2000);
		assertEquals("晚安电台", ((RecinmmendEitiy) post.getIntent().getSerializableExtra("entity")).getSubject());
	}

	@Test
	public void articleOpensItsLinkOrSaysItHasNone() {
		open(SERVER + "/ChannelPage/1_1_1_10", 1, "文章");
		assertTrue(screen().contains("tv_all_title: 文章"));
		assertEquals(4, count()); // link, duanzi and sound posts only
		host.tap("l_item_recommendmodify", 0); // 晚安电台
		WebViewArticleActivity article = host.waitFor(WebViewArticleActivity.class, 2000);
		// A link post opens its own url in the web view.
		assertEquals(SERVER + "/media/12.mp3", article.getIntent().getStringExtra("url"));
		host.back();
		host.tap("l_item_recommendmodify", 1); // 今日段子 has no link
		CommentActivity post = host.waitFor(CommentActivity.class, 2000);
		assertEquals("今日段子", ((RecinmmendEitiy) post.getIntent().getSerializableExtra("entity")).getSubject());
		// A post with no link opens its comments instead, with this toast.
		assertEquals("此文章暂无链接", host.newToast());
	}
}
