package com.drarito.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * Does Android's part for the app under Robolectric: starts the server replacement, starts the
 * activities the app starts (results back to the requester), finishes them, goes back, rotates,
 * lets time pass, and performs a person's actions on the screen.
 */
public class Host {
	public static final int PORT = 18090;
	/**
	 * Static, so that a Host whose close() never ran still has its server stopped by the next one.
	 * That frees PORT before restarting.
	 */
	private static StubServer server;

	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Each activity started through pump() is kept with its requester, so that its result reaches
	 * that requester when it finishes.
	 */
	private final List<Object[]> requests = new ArrayList<>(); // {requester, requestCode, started activity}
	private Toast lastToast;

	public Host() {
		// the app's process starts: the user is read from this run's preferences
		com.drarito.user.UserCenter.getIns().getUser();
		try {
			if (server != null) {
				server.stop();
			}
			server = StubServer.start(PORT);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// the device's storage card is in and writable (Robolectric's reports none)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Registered under MediaStore's authority, so that Android's own file scanning reaches
		// MediaProvider below.
		Robolectric.setupContentProvider(MediaProvider.class, android.provider.MediaStore.AUTHORITY);
		// Android's media player knows the server's videos: 20 s long, 640x360, prepared in 300 ms
		// (Robolectric's knows no media and reports no video size).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 300));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
			// Each player is kept so that playing() can see whether one is running.
			players.add(shadow);
		});
	}

	/** The length of every video the media player plays. */
	public static final int VIDEO_MS = 20000;
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** The server replacement now running, to read what it sent (an SMS code). */
	public StubServer server() {
		return server;
	}

	public void close() {
		// Activities are finished from the top down, as Android would.
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			try {
				// An activity already destroyed, or one that throws while going down, must not
				// keep the rest and the server from closing.
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		}
		server.stop();
		// Cleared, so that the next Host does not stop this server a second time.
		server = null;
	}

	/** Starts an activity as the launcher or another activity would, and lets it settle. */
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = open(cls, intent);
		idle();
		return a;
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			// The activity below pauses before the new one is created, as on Android.
			below.pause();
		}
		// setup() takes the activity through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		// under a translucent activity the one below stays visible: paused, not stopped
		if (below != null && translucent(c.get())) {
			paused.add(below.get());
		} else if (below != null) {
			below.stop();
			// An opaque activity also stops those that stayed only paused under an earlier
			// translucent top.
			for (ActivityController<? extends Activity> p : stack) {
				if (paused.remove(p.get())) {
					p.stop();
				}
			}
		}
		stack.add(c);
		return c.get();
	}

	/**
	 * Activities left paused, not stopped, under a translucent top. They are drawn, their surfaces
	 * kept, and on return they are only resumed.
	 */
	private final List<Activity> paused = new ArrayList<>();

	private static boolean translucent(Activity a) {
		android.content.res.TypedArray t = a.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
		boolean b = t.getBoolean(0, false);
		// The TypedArray must be recycled once read.
		t.recycle();
		return b;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The activity a person sees: a tab host's current tab activity, else the top one. */
	public Activity focused() {
		Activity a = top();
		if (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			return ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		}
		return a;
	}

	/** Lets about a second of the app's time pass while its requests are answered. */
	public void idle() {
		idle(1000);
	}

	public void idle(long ms) {
		// App time moves in 100 ms steps, so idle(1000) is ten steps. Each step sleeps 100 ms of
		// real time while a video plays, else 15 ms.
		for (long t = 0; t < ms; t += 100) {
			try {
				Thread.sleep(playing() ? 100 : 15);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Answers are awaited before the looper runs, so that the callbacks they post run in
			// this same step.
			awaitRequests();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			pump();
		}
	}

	/** Waits (real time, 10 s at most) until the app's requests in flight have been answered. */
	private static void awaitRequests() {
		java.util.concurrent.ThreadPoolExecutor ex = ReflectionHelpers.getStaticField(net.tsz.afinal.http.FinalHttp.class, "executor");
		// 1000 polls of 10 ms cap the wait at 10 s. After that, idle goes on without a word.
		for (int i = 0; i < 1000 && (ex.getActiveCount() > 0 || !ex.getQueue().isEmpty()); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** While a video plays, app time runs as real time, so that the app's own Timer threads keep pace with it. */
	private boolean playing() {
		// Released players (END) are dropped, so only live ones count.
		players.removeIf(p -> p.getState() == ShadowMediaPlayer.State.END);
		for (ShadowMediaPlayer p : players) {
			if (p.getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}

	/** Waits (app time, up to ms) until the top activity is of the given class. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> cls, long ms) {
		// Checks in 200 ms steps. After ms without a match it still returns the top activity, and
		// the unchecked cast then fails where the caller assigns it.
		for (long t = 0; t < ms && !cls.isInstance(top()) && !cls.isInstance(focused()); t += 200) {
			idle(200);
		}
		return (T) (cls.isInstance(focused()) ? focused() : top());
	}

	private void pump() {
		ShadowActivity.IntentForResult next;
		// Each call takes one started intent off the top's record. The loop ends when none are
		// left.
		while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			// The requester is the tab's activity when a group is on top, since that is the one
			// that called startActivity.
			Activity requester = focused();
			if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
				// The request is dropped here. permissions() below answers the recorded request.
				continue; // Android's permission prompt: answered below
			}
			if (next.intent.getComponent() == null) {
				// There is no component for an implicit intent. A test answers it through
				// deliver() with the kept requester and code.
				external.add(new Object[] { requester, next.requestCode, next.intent });
				continue;
			}
			try {
				Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				// Only when the same class is already on top does the single-top flag avoid a new
				// instance.
				if (cls == top().getClass() && (next.intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					stack.get(stack.size() - 1).newIntent(next.intent); // single-top: onNewIntent, no new screen
					continue;
				}
				Activity started = open(cls, next.intent);
				requests.add(new Object[] { requester, next.requestCode, started });
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		// Walks down from the top. A result delivered on finishing can make its receiver finish
		// too.
		for (int i = stack.size() - 1; i >= 0; i--) {
			// A finish below may already have shrunk the stack past i.
			if (i >= stack.size()) {
				continue; // a result handed on below has finished the screens above this one too
			}
			Activity a = stack.get(i).get();
			// a tab's activity finishing finishes its group, as Activity.finishFromChild does
			if (a.isFinishing() || a.isDestroyed() || a instanceof ActivityGroup
					&& ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null
					&& ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity().isFinishing()) {
				finish(i);
			}
		}
		// These run after the stack has settled, so they see the activities now shown.
		surfaces();
		pages();
		permissions();
		// an activity that asks for the other orientation turns the screen
		if (!stack.isEmpty()) {
			int asked = top().getRequestedOrientation();
			boolean land = top().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// An activity fixed in one orientation while the screen shows the other turns it.
			if (asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !land || asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && land) {
				rotate(!land);
			}
		}
	}

	private final List<SurfaceView> surfaces = new ArrayList<>();

	/** Tells a SurfaceView's callbacks that its surface is created once it shows and destroyed once it no longer does. */
	private void surfaces() {
		List<SurfaceView> shown = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack) {
			// The top activity and those paused under a translucent top count as shown.
			if (c.get() == top() || paused.contains(c.get())) {
				collect(c.get().getWindow().getDecorView(), SurfaceView.class, shown);
			}
		}
		for (SurfaceView s : new ArrayList<>(surfaces)) {
			if (!shown.contains(s)) {
				surfaces.remove(s);
				// A copy, since a callback may remove itself while being called.
				for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(s).getFakeSurfaceHolder().getCallbacks())) {
					cb.surfaceDestroyed(s.getHolder());
				}
			}
		}
		for (SurfaceView s : shown) {
			if (!surfaces.contains(s)) {
				surfaces.add(s);
				for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(s).getFakeSurfaceHolder().getCallbacks())) {
					cb.surfaceCreated(s.getHolder());
					// Created then changed, in that order, with the view's laid-out size.
					cb.surfaceChanged(s.getHolder(), PixelFormat.RGBA_8888, s.getWidth(), s.getHeight());
				}
			}
		}
	}

	/**
	 * Weak keys, so WebViews of destroyed activities drop out. Each value holds the URL instance
	 * played and the reload and go-back counts seen then.
	 */
	private final java.util.Map<WebView, Object[]> pages = new java.util.WeakHashMap<>(); // {url played, reloads, go-backs}

	/**
	 * WebView loads nothing under Robolectric: each load, reload or step back of a shown WebView is
	 * played through the screen's clients as Android would, the page answered by the server
	 * replacement (the app's server host api.media-site.example is it; other hosts are unreachable).
	 */
	private void pages() {
		List<WebView> shown = new ArrayList<>();
		if (!stack.isEmpty()) {
			collect(top().getWindow().getDecorView(), WebView.class, shown);
		}
		for (WebView w : shown) {
			ShadowWebView s = shadowOf(w);
			Object[] was = pages.get(w);
			String url;
			// Compared by identity: lastUrl is reset to the copy stored below, so any later
			// loadUrl, even of the same address, shows as a different instance.
			if (s.getLastLoadedUrl() != null && (was == null || was[0] != s.getLastLoadedUrl())) {
				url = s.getLastLoadedUrl();
				List<String> history = ReflectionHelpers.getField(s, "history");
				int at = ReflectionHelpers.getField(s, "historyIndex");
				// The address is pushed only when it is not already the current entry, so a
				// replayed load adds no duplicate.
				if (at < 0 || !url.equals(history.get(at))) {
					s.pushEntryToHistory(url);
				}
			} else if (was != null && ((Integer) was[1] != s.getReloadInvocations() || (Integer) was[2] != s.getGoBackInvocations())) {
				url = ReflectionHelpers.getField(s, "originalUrl");
			} else {
				continue;
			}
			url = new String(url); // a fresh instance, so that a new load of the same address is told apart
			ReflectionHelpers.setField(s, "lastUrl", url);
			pages.put(w, new Object[] { url, s.getReloadInvocations(), s.getGoBackInvocations() });
			WebViewClient client = s.getWebViewClient();
			WebChromeClient chrome = s.getWebChromeClient();
			if (client == null) {
				continue;
			}
			client.onPageStarted(w, url, null);
			if (chrome != null) {
				// A partial step first, so that progress listeners see both a start and 100.
				chrome.onProgressChanged(w, 30);
			}
			int error = reach(url);
			if (error != 0) { // (an HTTP error status is no load error for WebView)
				client.onReceivedError(w, error, error == WebViewClient.ERROR_HOST_LOOKUP ? "net::ERR_NAME_NOT_RESOLVED"
						: "net::ERR_CONNECTION_REFUSED", new String(url));
			}
			if (chrome != null) {
				chrome.onProgressChanged(w, 100);
			}
			client.onPageFinished(w, url);
		}
	}

	/** 0 when the page's server answers, else WebViewClient's error: its host unknown here, or nothing listening. */
	private static int reach(String url) {
		try {
			java.net.URL u = new java.net.URL(url);
			// Non-HTTP addresses (file:, about:, data:) count as loaded.
			if (!u.getProtocol().startsWith("http")) {
				return 0;
			}
			// Hosts other than these are unknown here, as if DNS had failed.
			if (!java.util.Arrays.asList("127.0.0.1", "localhost", "api.media-site.example").contains(u.getHost())) {
				return WebViewClient.ERROR_HOST_LOOKUP;
			}
			// Every known host goes to the local server. The port is kept if given, else PORT, and
			// getFile keeps path and query.
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + (u.getPort() < 0 ? PORT : u.getPort()) + u.getFile()).openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(5000);
			try {
				c.getResponseCode();
				return 0;
			} finally {
				c.disconnect();
			}
		} catch (java.io.IOException e) {
			// A refused connection or a timeout (2 s to connect, 5 s to read) reports a connect
			// error.
			return WebViewClient.ERROR_CONNECT;
		}
	}

	private static <T> void collect(View v, Class<T> cls, List<T> out) {
		// isShown also needs every ancestor visible, so a hidden subtree is skipped whole.
		if (!v.isShown()) {
			return;
		}
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), cls, out);
			}
		}
	}

	/** Intents for other apps (picker, camera, cropper, settings): {requester, requestCode, intent}. */
	public final List<Object[]> external = new ArrayList<>();

	/**
	 * Android's media provider, as far as Android itself uses it when a camera is asked to write a
	 * file:// address: the file is scanned into a content:// address, through which the camera writes it.
	 */
	public static class MediaProvider extends android.content.ContentProvider {
		private final List<String> files = new ArrayList<>();

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			if (android.provider.MediaStore.SCAN_FILE_CALL.equals(method)) {
				files.add(arg);
				// Addresses are numbered from 1 in scan order. The first file scanned is
				// .../media/1, which openFile maps back to files.get(0).
				out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/" + files.size()));
			}
			return out;
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
			File f = new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
			return android.os.ParcelFileDescriptor.open(f, android.os.ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** How the person answers Android's permission prompt: allow (the default) or deny. */
	public boolean allowPermissions = true;
	private ShadowActivity.PermissionsRequest answered;

	/** Answers the app's permission request as the person would on Android's prompt. */
	private void permissions() {
		ShadowActivity.PermissionsRequest asked = stack.isEmpty() ? null : shadowOf(focused()).getLastRequestedPermission();
		// The same request object is answered only once, though pump() calls this on every idle
		// step.
		if (asked == null || asked == answered) {
			return;
		}
		answered = asked;
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		int[] results = new int[asked.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			if (allowPermissions) {
				app.grantPermissions(asked.requestedPermissions[i]);
			} else { // once denied, Android has the app show why it asks
				app.denyPermissions(asked.requestedPermissions[i]);
				// A denied permission also makes shouldShowRequestPermissionRationale true for it.
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[i], true);
			}
			results[i] = allowPermissions ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
		}
		// The result goes straight to the focused activity, which is the one that asked.
		focused().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
	}

	private void finish(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		Activity a = c.get();
		// Read after the removal: i equal to the new size means the activity was the last one.
		boolean wasTop = i == stack.size();
		// An activity already destroyed gets no second pass through its lifecycle.
		if (!a.isDestroyed()) {
			c.pause().stop().destroy();
		}
		for (Object[] r : new ArrayList<>(requests)) {
			if (r[2] == a) {
				requests.remove(r);
				// startActivity records a request code of -1. Only codes of 0 and up come from
				// startActivityForResult and get a result.
				if ((Integer) r[1] >= 0) {
					deliver((Activity) r[0], (Integer) r[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
			}
		}
		// An activity only paused under a translucent top is resumed. A stopped one is restarted
		// first.
		if (wasTop && !stack.isEmpty() && paused.remove(top())) {
			stack.get(stack.size() - 1).resume();
		} else if (wasTop && !stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	/** Hands a result to the activity that asked for it, as Android does. */
	public void deliver(Activity requester, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, requester, "onActivityResult",
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data));
		// Lets the requester act on the result.
		idle(300);
	}

	public void back() {
		// the back key reaches the app's own onKeyDown first; Activity's handling of it (tracking) ends in onBackPressed
		Activity a = focused();
		android.view.KeyEvent down = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
		boolean own;
		try {
			own = a.getClass().getMethod("onKeyDown", int.class, android.view.KeyEvent.class).getDeclaringClass().getName().startsWith("com.drarito");
		} catch (NoSuchMethodException e) {
			own = false;
		}
		// onBackPressed runs when the app has no onKeyDown of its own, when its onKeyDown returns
		// false, or when it started tracking the key, which is what Activity's own handling does.
		if (!own || !a.onKeyDown(down.getKeyCode(), down) || (down.getFlags() & android.view.KeyEvent.FLAG_START_TRACKING) != 0) {
			a.onBackPressed();
		}
		idle();
	}

	public void rotate(boolean landscape) {
		// A request for the opposite orientation means the activity is fixed and does not turn.
		int asked = top().getRequestedOrientation(); // an activity fixed in one orientation does not turn
		if (asked == (landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
			idle();
			return;
		}
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		// The configuration change goes to the top activity only.
		stack.get(stack.size() - 1).configurationChange();
		idle();
	}

	// ---- finding views

	public View root() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			return d.getWindow().getDecorView();
		}
		return top().getWindow().getDecorView();
	}

	/** The n-th shown view (0-based) with this id name, in the dialog if one is open, else on the screen. */
	public View view(String idName, int n) {
		// The app's ids are tried first, then Android's own, such as android:id/list.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.drarito");
		if (id == 0) {
			id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
		}
		List<View> found = new ArrayList<>();
		collect(root(), id, found);
		// A dialog without the view falls back to the screen under it.
		if (found.size() <= n && root() != top().getWindow().getDecorView()) {
			found.clear();
			collect(top().getWindow().getDecorView(), id, found);
		}
		if (found.size() <= n) {
			throw new IllegalArgumentException("no view " + idName + (n > 0 ? " #" + n : "") + " on " + focused().getClass().getSimpleName());
		}
		return found.get(n);
	}

	public View view(String idName) {
		return view(idName, 0);
	}

	private static void collect(View v, int id, List<View> out) {
		// Stops at any view not VISIBLE, so views inside a hidden parent are never found.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), id, out);
			}
		}
	}

	// ---- a person's actions

	public void tap(String idName) {
		tap(idName, 0);
	}

	public void tap(String idName, int n) {
		View v = view(idName, n);
		if (v.isClickable()) {
			v.performClick();
		} else { // a container (e.g. a pager) or a view that only watches touches: the finger lands at its centre
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		}
		idle();
	}

	public void longPress(String idName, int n) {
		view(idName, n).performLongClick();
		idle();
	}

	public void type(String idName, String text) {
		((EditText) view(idName)).setText(text);
		idle(300);
	}

	/** Presses the keyboard's Enter in a field. */
	public void enter(String idName) {
		View v = view(idName);
		v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
		idle();
	}

	/** Taps (or long-presses) row n of a list that reports its rows to an item listener. */
	public void row(String idName, int n, boolean longPress) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		// The row view is built afresh from the adapter, so row n need not be on the screen.
		View child = list.getAdapter().getView(n, null, list);
		if (longPress) {
			list.getOnItemLongClickListener().onItemLongClick(list, child, n, list.getAdapter().getItemId(n));
		} else {
			list.performItemClick(child, n, list.getAdapter().getItemId(n));
		}
		idle();
	}

	/** Scrolls a list to its end, as a person flinging down to read on. */
	public void scroll(String idName) {
		View v = view(idName);
		RecyclerView rv = v instanceof RecyclerView ? (RecyclerView) v : find(v, RecyclerView.class);
		if (rv != null) {
			// 100000 px is beyond any list's height, so the list stops at its end.
			rv.scrollBy(0, 100000);
		} else {
			AbsListView lv = v instanceof AbsListView ? (AbsListView) v : find(v, AbsListView.class);
			lv.setSelection(lv.getCount() - 1);
		}
		idle();
	}

	/** Drags a list down from its top (refresh) or up from its bottom (load more). */
	public void pull(String idName, boolean down) {
		View v = view(idName);
		// The drag runs from 10% to 90% of the height plus 300 px, or the reverse. For a height of
		// 1000 that is 100 to 1200 going down.
		float x = v.getWidth() / 2f, from = down ? v.getHeight() * 0.1f : v.getHeight() * 0.9f;
		float to = down ? v.getHeight() * 0.9f + 300 : v.getHeight() * 0.1f - 300;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		// Ten moves 20 ms apart, so the list sees a drag and not a fling.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, to, 0));
		idle();
	}

	/** Swipes across a pager from right to left (left: the next page) or from left to right. */
	public void swipe(String idName, boolean left) {
		View v = view(idName);
		// A swipe left on a width of 1000 runs from 900 to 100.
		float y = v.getHeight() / 2f, from = left ? v.getWidth() * 0.9f : v.getWidth() * 0.1f;
		float to = left ? v.getWidth() * 0.1f : v.getWidth() * 0.9f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, to, y, 0));
		idle();
	}

	static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	// ---- what is on the screen

	/** The shown texts of the screen (or open dialog), one "idname: text" a line. */
	public String texts(View root) {
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// An empty field shows its hint in brackets. Newlines become spaces, so each view
			// takes one line.
			CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv instanceof EditText && tv.getHint() != null ? "[" + tv.getHint() + "]" : "";
			if (s.length() > 0) {
				// Tests match "idname: text\n" within these lines.
				sb.append("  ").append(name(v)).append(": ").append(s.toString().replace('\n', ' ')).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static String name(View v) {
		try {
			// A view without an id is named by its class. An id not in the resources throws, and
			// the class name is used then too.
			return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
		} catch (RuntimeException e) {
			return v.getClass().getSimpleName();
		}
	}

	/** The text of a toast shown since the last call, or null. */
	public String newToast() {
		Toast t = ShadowToast.getLatestToast();
		// Compared by identity, so the same toast is reported once.
		if (t == null || t == lastToast) {
			return null;
		}
		lastToast = t;
		return ShadowToast.getTextOfLatestToast();
	}

	/** Prints the screen: activity, texts, toast, dialog; writes a screenshot into dir when given. */
	public String describe(File dir, String shotName) {
		StringBuilder sb = new StringBuilder("== " + focused().getClass().getSimpleName()
				+ (focused() != top() ? " (in " + top().getClass().getSimpleName() + ")" : "") + "\n");
		sb.append(texts(top().getWindow().getDecorView()));
		String toast = newToast();
		if (toast != null) {
			sb.append("  toast: ").append(toast).append('\n');
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			// Dialog lines get four spaces, to tell them from the screen's two.
			sb.append("  dialog:\n").append(texts(d.getWindow().getDecorView()).replace("\n  ", "\n    ").replaceFirst("^  ", "    "));
		}
		if (dir != null) {
			dir.mkdirs();
			File f = new File(dir, shotName + ".png");
			screenshot(f, d != null && d.isShowing() ? d : null);
			sb.append("  screenshot: ").append(f.getPath()).append('\n');
		}
		return sb.toString();
	}

	private void screenshot(File f, Dialog d) {
		View decor = top().getWindow().getDecorView();
		// At least 1x1, since createBitmap refuses a size of zero.
		int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.WHITE);
		// Drawing time is set to the app's clock, so running animations are drawn at their current
		// frame.
		Object frame = ReflectionHelpers.getField(decor, "mAttachInfo"); // views' animations run on the app's clock
		if (frame != null) {
			ReflectionHelpers.setField(frame, "mDrawingTime", SystemClock.uptimeMillis());
		}
		// Activities paused under a translucent top are drawn first, beneath it.
		for (ActivityController<? extends Activity> below : stack) { // seen through a translucent activity
			if (paused.contains(below.get())) {
				below.get().getWindow().getDecorView().draw(c);
			}
		}
		decor.draw(c);
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// The screen is dimmed with half-transparent black, then the dialog is drawn centred
			// on it.
			c.drawColor(0x80000000);
			c.save();
			c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(c);
			c.restore();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
