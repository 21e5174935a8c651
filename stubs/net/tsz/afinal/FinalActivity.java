// Stand-in for the afinal library (not served): an Activity that injects @ViewInject fields on setContentView.
package net.tsz.afinal;

import java.lang.reflect.Field;

import android.app.Activity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * After setContentView every field of the subclass chain annotated with @ViewInject(id = ...) holds
 * findViewById(id).
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	private void initInjectedView() {
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(this, findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
