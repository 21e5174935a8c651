/*
 * Tests the search screen started on its own on the test server: hot words, suggestions while
 * typing, results with their channel tags, paging, the history list and the clear and cancel
 * buttons. setUp starts the activity through open(), which the history test calls again to get a
 * new instance reading the stored history. The helpers read state from adapters rather than views:
 * results() takes post subjects from the results adapter's list, rows() takes String items from a
 * ListView adapter, and shown() tests for VISIBLE.
 */
package com.drarito.serach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarito.R;
import com.drarito.channel.ChannelActivity;
import com.drarito.comment.CommentActivity;
import com.drarito.host.Host;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.RecommendModifyAdapter;
import com.drarito.tagview.TagContainerLayout;
import com.handmark.pulltorefresh.library.PtrRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen as the home page's search icon opens it, on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private Host host;
	/**
	 * The current search activity; open() replaces it, and every helper looks its views up here.
	 */
	private Activity a;

	@Before
	public void setUp() {
		host = new Host();
		open();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private void open() {
		a = host.start(SearchModifyActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchModifyActivity.class));
	}

	/**
	 * Types the word and presses Enter in the search box, the same path as a user's search.
	 */
	private void search(String word) {
		host.type("ed_searchmodify", word);
		host.enter("ed_searchmodify");
	}

	/**
	 * Reads the adapter's data, not its views, so rows not laid out are included; each item is
	 * cast to RecinmmendEitiy.
	 */
	private List<String> results() {
		RecommendModifyAdapter adapter = (RecommendModifyAdapter) ((PtrRecyclerView) a.findViewById(R.id.recyclerview_search))
				.getRefreshableView().getAdapter();
		List<String> subjects = new ArrayList<>();
		for (Object e : adapter.getList()) {
			subjects.add(((RecinmmendEitiy) e).getSubject());
		}
		return subjects;
	}

	/**
	 * Items that are not Strings are left out of the returned words.
	 */
	private List<String> rows(int listId) {
		ListView list = (ListView) a.findViewById(listId);
		List<String> words = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof String) {
				words.add((String) item);
			}
		}
		return words;
	}

	/**
	 * INVISIBLE and GONE both count as not shown.
	 */
	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String screen() {
		return host.texts(a.getWindow().getDecorView());
	}

	@Test
	public void hotWordTapSearchesForIt() {
		// The hot words appear in this order, so index 1 below is the second word.
		assertTrue(screen().contains("tag_item: 猫咪\n  tag_item: 手机\n  tag_item: 电影\n  tag_item: 美图\n  tag_item: 段子"));
		host.tap("tag_item", 1);
		assertEquals(Arrays.asList("新款手机评测", "一图看懂手机发展史"), results());
		assertTrue(screen().contains("tv_recommendmodify_title: 新款手机评测"));
		// While results are shown, the hot-word title and tags are hidden.
		assertFalse(shown(R.id.tv_hotwords));
		assertFalse(shown(R.id.tagcontainerLayout2));
	}

	@Test
	public void suggestionTapSearchesAndFillsTheBox() {
		host.type("ed_searchmodify", "手机");
		// Typing without Enter shows the suggestion list: the typed word first, then matching
		// subjects.
		assertTrue(shown(R.id.listview_modify_relation));
		assertEquals(Arrays.asList("手机", "新款手机评测", "一图看懂手机发展史"), rows(R.id.listview_modify_relation));
		// Taps the third suggestion, which fills the box and searches for it.
		host.row("listview_modify_relation", 2, false);
		assertEquals("一图看懂手机发展史", ((EditText) a.findViewById(R.id.ed_searchmodify)).getText().toString());
		assertEquals(Arrays.asList("一图看懂手机发展史"), results());
		assertFalse(shown(R.id.listview_modify_relation));
		host.tap("l_item_recommendmodify");
		assertEquals("一图看懂手机发展史", ((RecinmmendEitiy) host.waitFor(CommentActivity.class, 2000).getIntent()
				.getSerializableExtra("entity")).getSubject());
	}

	@Test
	public void enterSearchListsPostsWithTheirChannelsAndLoadsMore() {
		// Dialogs shown before the search are counted, so the check below counts only those this
		// search opens.
		int waits = ShadowDialog.getShownDialogs().size();
		search("日常");
		// one press of Enter searches once: one wait, the first page of ten, each post once
		assertEquals(waits + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(10, results().size());
		assertEquals("晨跑记录", results().get(0));
		assertTrue(screen().contains("tv_recommendmodify_title: 晨跑记录(视频)"));
		// The channel tags above the results belong to this word; the first is its channel.
		assertEquals("日常", ((TagContainerLayout) a.findViewById(R.id.tagcontainerLayout1)).getList().get(0).getTag_name());
		loadMore();
		// Page one has 10 posts and page two 4 more, so 14; the next page is empty, gives the
		// toast and adds nothing.
		assertEquals(14, results().size());
		loadMore();
		assertEquals("没有更多了", host.newToast());
		assertEquals(14, results().size());
		// a second word without the clear button: its own posts and channels only
		search("手机");
		assertEquals(Arrays.asList("新款手机评测", "一图看懂手机发展史"), results());
		host.tap("tag_item", 0);
		// The first channel tag for this word opens channel "4", with the id passed as a String
		// extra.
		assertEquals("4", host.waitFor(ChannelActivity.class, 2000).getIntent().getStringExtra("id"));
		host.back();
		// a new search pages again from its first page
		host.tap("img_searchmodify_cancle");
		search("日常");
		loadMore();
		assertEquals(14, results().size());
		host.tap("tag_item", 0);
		// After clearing, the first tag is the new word's channel again ("5"), not the earlier
		// one.
		assertEquals("5", host.waitFor(ChannelActivity.class, 2000).getIntent().getStringExtra("id"));
	}

	/**
	 * Scrolls the results to the bottom, then pulls up (false) to ask for the next page.
	 */
	private void loadMore() {
		host.scroll("recyclerview_search");
		host.pull("recyclerview_search", false);
	}

	@Test
	public void enterWithAnEmptyBoxOrNoMatchSaysSo() {
		// Enter with an empty box does not search: a toast, and the hot words stay visible.
		host.enter("ed_searchmodify");
		assertEquals("请输入内容", host.newToast());
		assertTrue(shown(R.id.tv_hotwords));
		search("查无此词");
		// A word with no match gives the same toast as the end of paging and leaves both results
		// and tags empty.
		assertEquals("没有更多了", host.newToast());
		assertTrue(results().isEmpty());
		assertTrue(((TagContainerLayout) a.findViewById(R.id.tagcontainerLayout1)).getList().isEmpty());
	}

	@Test
	public void historyKeepsTheLastFiveWordsNewestFirstUntilTheFooterClearsIt() {
		assertTrue(rows(R.id.listview_modify_history).isEmpty());
		host.tap("tag_item", 1); // a hot word is not kept
		for (String w : new String[] { "猫咪", "雪山", "电影", "花", "段子", "夜景", "猫咪" }) {
			search(w);
		}
		host.tap("tv_searchmodify_cancle");
		open();
		// Seven searches with "猫咪" twice: the list keeps five, newest first, and a repeated word
		// moves to the front instead of showing twice, so the last "猫咪" leads, "雪山" falls off as
		// the oldest, and the order is 猫咪, 夜景, 段子, 花, 电影.
		assertEquals(Arrays.asList("猫咪", "夜景", "段子", "花", "电影"), rows(R.id.listview_modify_history));
		assertTrue(screen().contains("tv_delete_historyforsearch: 清除历史记录"));
		// The footer tap empties the list and the footer itself goes away.
		host.tap("tv_delete_historyforsearch");
		assertTrue(rows(R.id.listview_modify_history).isEmpty());
		assertFalse(screen().contains("清除历史记录"));
		host.tap("tv_searchmodify_cancle");
		// A new instance still shows an empty history, so the clearing was stored, not only shown.
		open();
		assertTrue(rows(R.id.listview_modify_history).isEmpty());
	}

	@Test
	public void clearShowsHotWordsAndHistoryAgainAndCancelCloses() {
		search("电影");
		assertFalse(results().isEmpty());
		// The clear button empties the box, the results and the channel tags together.
		host.tap("img_searchmodify_cancle");
		assertEquals("", ((EditText) a.findViewById(R.id.ed_searchmodify)).getText().toString());
		assertTrue(results().isEmpty());
		assertTrue(((TagContainerLayout) a.findViewById(R.id.tagcontainerLayout1)).getList().isEmpty());
		assertTrue(shown(R.id.tv_hotwords) && shown(R.id.tagcontainerLayout2) && shown(R.id.listview_modify_history));
		host.tap("tv_searchmodify_cancle");
		// Cancel finishes the search activity, leaving no activity on top.
		assertNull(host.top());
	}
}
