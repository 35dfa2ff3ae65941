package com.jallaren.cm;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Host side of tab pages: what the platform does for LocalActivityManager.startActivity, starting
 * each tab's activity once and handing back its window, which Robolectric's ActivityThread cannot.
 */
@Implements(LocalActivityManager.class)
public class TabPagesHost {
	private final Map<String, Activity> pages = new HashMap<String, Activity>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		current = pages.get(id);
		if (current == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			pages.put(id, current);
		}
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return pages.get(id);
	}
}
