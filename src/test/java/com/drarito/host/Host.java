package com.drarito.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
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
	private static StubServer server;

	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Object[]> requests = new ArrayList<>(); // {requester, requestCode, started activity}
	private Toast lastToast;

	public Host() {
		try {
			if (server != null) {
				server.stop();
			}
			server = StubServer.start(PORT);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void close() {
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		}
		server.stop();
		server = null;
	}

	/** Starts an activity as the launcher or another activity would, and lets it settle. */
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = open(cls, intent);
		idle();
		return a;
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		return c.get();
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
		for (long t = 0; t < ms; t += 100) {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			pump();
		}
	}

	/** Waits (app time, up to ms) until the top activity is of the given class. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> cls, long ms) {
		for (long t = 0; t < ms && !cls.isInstance(top()) && !cls.isInstance(focused()); t += 200) {
			idle(200);
		}
		return (T) (cls.isInstance(focused()) ? focused() : top());
	}

	private void pump() {
		ShadowActivity.IntentForResult next;
		while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Activity requester = focused();
			if (next.intent.getComponent() == null) {
				external.add(new Object[] { requester, next.requestCode, next.intent });
				continue;
			}
			try {
				Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				Activity started = open(cls, next.intent);
				requests.add(new Object[] { requester, next.requestCode, started });
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) {
				finish(i);
			}
		}
	}

	/** Intents for other apps (picker, camera, cropper, settings): {requester, requestCode, intent}. */
	public final List<Object[]> external = new ArrayList<>();

	private void finish(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		Activity a = c.get();
		boolean wasTop = i == stack.size();
		if (!a.isDestroyed()) {
			c.pause().stop().destroy();
		}
		for (Object[] r : new ArrayList<>(requests)) {
			if (r[2] == a) {
				requests.remove(r);
				if ((Integer) r[1] >= 0) {
					deliver((Activity) r[0], (Integer) r[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
			}
		}
		if (wasTop && !stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	/** Hands a result to the activity that asked for it, as Android does. */
	public void deliver(Activity requester, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, requester, "onActivityResult",
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data));
		idle(300);
	}

	public void back() {
		focused().onBackPressed();
		idle();
	}

	public void rotate(boolean landscape) {
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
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
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.drarito");
		if (id == 0) {
			id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
		}
		List<View> found = new ArrayList<>();
		collect(root(), id, found);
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
		view(idName, n).performClick();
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
		float x = v.getWidth() / 2f, from = down ? v.getHeight() * 0.1f : v.getHeight() * 0.9f;
		float to = down ? v.getHeight() * 0.9f + 300 : v.getHeight() * 0.1f - 300;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, to, 0));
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
			CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv instanceof EditText && tv.getHint() != null ? "[" + tv.getHint() + "]" : "";
			if (s.length() > 0) {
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
			return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
		} catch (RuntimeException e) {
			return v.getClass().getSimpleName();
		}
	}

	/** The text of a toast shown since the last call, or null. */
	public String newToast() {
		Toast t = ShadowToast.getLatestToast();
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
		int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.WHITE);
		decor.draw(c);
		if (d != null) {
			View dv = d.getWindow().getDecorView();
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
