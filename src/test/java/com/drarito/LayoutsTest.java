package com.drarito;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Every layout of src/main/res/layout inflates in an activity, so no view class or attribute is missing. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setTheme(R.style.AppTheme);
		int n = 0;
		// Every public field of R.layout is a layout id, so a new layout file is covered without
		// listing it here.
		for (Field f : R.layout.class.getFields()) {
			FrameLayout parent = new FrameLayout(a); // attached, so <merge> layouts inflate too
			try {
				View v = LayoutInflater.from(a).inflate(f.getInt(null), parent, true);
				// With attachToRoot true, inflate returns the parent itself, so v == parent shows
				// the layout went into it.
				assertTrue(f.getName(), parent.getChildCount() > 0 && v == parent);
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + f.getName(), e);
			}
			n++;
		}
		// A floor on the layouts found; lower it if layouts are deleted.
		assertTrue(n >= 58);
	}
}
