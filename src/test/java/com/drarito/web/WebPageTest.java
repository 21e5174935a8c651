/*
 * Opens WebViewActivity on top of the settings screen, either from its about row or through
 * WebViewActivity.launch with an address. It then checks what the WebView loads and the state of
 * its spinner, progress bar and error panel. Robolectric's shadow WebView gives the last loaded
 * URL and the clients the activity set. The tests call shouldOverrideUrlLoading and
 * onProgressChanged on those clients directly, as a page would. Addresses on SERVER load;
 * addresses on PORT + 1 fail until the last test starts a server there.
 */
package com.drarito.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drarito.R;
import com.drarito.host.Host;
import com.drarito.mine.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The web page screen, as settings, banners and link rows open it, on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	private static final String SERVER = "http://127.0.0.1:" + Host.PORT;
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private Activity settings() {
		return host.start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
	}

	/**
	 * Every open goes through a fresh settings screen, so going back from the web screen lands on
	 * SettingActivity.
	 */
	private WebViewActivity open(String url) {
		WebViewActivity.launch(settings(), url);
		return host.waitFor(WebViewActivity.class, 2000);
	}

	private WebView page() {
		return (WebView) host.view("webview");
	}

	@Test
	public void settingsPageOpensLoadsAndCloses() {
		settings();
		host.tap("aboutLL_setting");
		Activity a = host.top();
		assertTrue(a instanceof WebViewActivity);
		assertEquals("http://api.media-site.example/StaticPage/about", shadowOf(page()).getLastLoadedUrl());
		// the page finished: the spinner stopped and the bar is gone
		assertEquals(View.GONE, a.findViewById(R.id.refushIV).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.pb_webview).getVisibility());
		assertFalse(host.texts(host.root()).contains("网络连接失败"));
		host.tap("backIv_webview");
		assertTrue(host.top() instanceof SettingActivity);
	}

	@Test
	public void linkOpensInPlaceWithProgressAndBackWalksHistory() {
		WebViewActivity a = open(SERVER + "/Article/9");
		WebView w = page();
		// True means the screen loads the link in its own WebView, as the later check of the last
		// loaded URL shows.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, SERVER + "/Article/10"));
		// A reported progress of 40 shows the bar at that value until the page finishes.
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 40);
		ProgressBar pb = (ProgressBar) a.findViewById(R.id.pb_webview);
		assertEquals(View.VISIBLE, pb.getVisibility());
		assertEquals(40, pb.getProgress());
		// Letting the main looper run finishes the load, which hides the bar again.
		host.idle();
		assertEquals(SERVER + "/Article/10", shadowOf(w).getLastLoadedUrl());
		assertEquals(View.GONE, pb.getVisibility());
		// a link that fails shows the panel; stepping back to a page that loads takes it away
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://127.0.0.1:" + (Host.PORT + 1) + "/Article/11");
		host.idle();
		assertTrue(host.texts(host.root()).contains("网络连接失败"));
		host.back();
		assertEquals(SERVER + "/Article/10", shadowOf(w).getLastLoadedUrl());
		assertFalse(host.texts(host.root()).contains("网络连接失败"));
		// back steps through the pages first, then closes the screen
		host.back();
		// The same activity stays on top while only its WebView goes back a page.
		assertSame(a, host.top());
		assertEquals(SERVER + "/Article/9", shadowOf(w).getLastLoadedUrl());
		host.back();
		assertTrue(host.top() instanceof SettingActivity);
		// an empty address opens nothing
		WebViewActivity.launch(host.top(), "");
		host.idle();
		assertTrue(host.top() instanceof SettingActivity);
	}

	@Test
	public void networkErrorShowsPanelWhoseRetryLoadsThePage() throws Exception {
		String url = "http://127.0.0.1:" + (Host.PORT + 1) + "/StaticPage/about";
		open(url);
		assertTrue(host.texts(host.root()).contains("网络连接失败"));
		host.tap("setBt");
		// Takes the last entry in host.external; its element 2 is the Intent the settings button
		// started, and that Intent must ask for the system settings.
		assertEquals(Settings.ACTION_SETTINGS, ((Intent) host.external.get(host.external.size() - 1)[2]).getAction());
		host.tap("setBt2"); // still down: the panel stays
		assertTrue(host.texts(host.root()).contains("网络连接失败"));
		// With a server on PORT + 1 the same address now loads, so the retry clears the panel.
		StubServer up = StubServer.start(Host.PORT + 1);
		try {
			host.tap("setBt2");
			assertEquals(url, shadowOf(page()).getLastLoadedUrl());
			assertFalse(host.texts(host.root()).contains("网络连接失败"));
		} finally {
			// Stopped in finally, so the port is freed even when an assert fails.
			up.stop();
		}
	}
}
