package com.drarito.host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarito.WelComeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's start: runs WelComeActivity in Robolectric as the launcher would, then a person's
 * actions, one a line, from the file named by -Dstart.script ("-" for standard input), printing
 * each screen and writing its screenshot into -Dstart.shots (default "screens"). Not a test.
 *
 * Actions: tap ID [N] | long ID [N] | type ID TEXT | enter ID | row ID N | longrow ID N | scroll ID |
 * pull ID down|up | swipe ID [left|right] | back | rotate land|port | wait MS | answer IMAGEFILE (for the picker, camera
 * or cropper the app opened) | # comment
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		// Robolectric needs its JUnit runner, so this runs the class through JUnitCore and prints
		// each failure's trace.
		for (Failure f : JUnitCore.runClasses(Start.class).getFailures()) {
			System.out.println(f.getTrace());
		}
		// Exits with 0 even when the run failed; a failure shows only as a printed trace.
		System.exit(0);
	}

	@Test
	public void run() throws Exception {
		File shots = new File(System.getProperty("start.shots", "screens"));
		String script = System.getProperty("start.script", "");
		Host host = new Host();
		int step = 0;
		// The same intent the launcher sends, so the app starts at its first screen.
		host.start(WelComeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Lets four seconds pass, in the unit of the wait action, before the first screen is
		// described.
		host.idle(4000);
		// Shot names are step-numbered: "00-start", then "01-tap". They sort in order only up to
		// step 99.
		System.out.print(host.describe(shots, String.format("%02d-start", step)));
		// With no script, only the start screen is printed.
		if (script.isEmpty()) {
			return;
		}
		BufferedReader in = new BufferedReader(script.equals("-") ? new InputStreamReader(System.in) : new FileReader(script));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			// At most three words, so a TEXT keeps its spaces: "type q hi there" gives "type",
			// "q", "hi there".
			String[] w = line.split("\\s+", 3);
			try {
				act(host, w);
			} catch (RuntimeException e) {
				System.out.println("  ! " + e);
			}
			// No activity left, for example after back on the last screen.
			if (host.top() == null) {
				System.out.println("== the app has closed");
				return;
			}
			// Counts every action line run, failed ones too; blank and comment lines do not count.
			step++;
			System.out.print(host.describe(shots, String.format("%02d-%s", step, w[0])));
		}
	}

	private static void act(Host host, String[] w) throws Exception {
		// N only when the third word is 1 to 9 digits, so it fits an int. Otherwise N is 0, the
		// first match.
		int n = w.length > 2 && w[2].matches("\\d{1,9}") ? Integer.parseInt(w[2]) : 0;
		switch (w[0]) {
		case "tap": host.tap(w[1], n); break;
		case "long": host.longPress(w[1], n); break;
		case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
		case "enter": host.enter(w[1]); break;
		case "row": host.row(w[1], n, false); break;
		case "longrow": host.row(w[1], n, true); break;
		case "scroll": host.scroll(w[1]); break;
		// Any word but "up" pulls down. Without a third word this throws, and the error is
		// printed.
		case "pull": host.pull(w[1], !"up".equals(w[2])); break;
		// Left unless the third word is "right".
		case "swipe": host.swipe(w[1], !(w.length > 2 && "right".equals(w[2]))); break;
		case "back": host.back(); break;
		// Any word but "land" means portrait.
		case "rotate": host.rotate("land".equals(w[1])); break;
		case "wait": host.idle(Long.parseLong(w[1])); break;
		case "answer": answer(host, new File(w[1])); break;
		default: throw new IllegalArgumentException("unknown action " + w[0]);
		}
	}

	/** Answers the picker, camera or cropper the app opened last with an image file, as that app would. */
	public static void answer(Host host, File image) throws Exception {
		if (host.external.isEmpty()) {
			throw new IllegalStateException("no other app is open");
		}
		// Each entry is {requesting activity, request code, intent}. The newest is answered and
		// removed, so nested requests are answered innermost first.
		Object[] r = host.external.remove(host.external.size() - 1);
		Intent asked = (Intent) r[2];
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out != null && "content".equals(out.getScheme())) { // a file Android's media provider scanned
			// A content URI is written through the top activity's resolver.
			try (java.io.OutputStream o = host.top().getContentResolver().openOutputStream(out)) {
				Files.copy(image.toPath(), o);
			}
		} else if (out != null && out.getPath() != null) {
			// A file output path gets its folders made and any old file replaced.
			new File(out.getPath()).getParentFile().mkdirs();
			Files.copy(image.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Always RESULT_OK, with the image as a file URI, even when it was also written to the
		// output.
		host.deliver((Activity) r[0], (Integer) r[1], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image.getAbsoluteFile())));
	}
}
