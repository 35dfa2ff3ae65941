package com.jallaren.cm.setup.launcher;

import android.app.Activity;
import android.content.Intent;

import com.jallaren.cm.FirstStartGuideActivity;

/** Opens the app's set-up screens (the first-start guide); next, when given, follows them. */
public class SetupLauncher {
	public static void launch(Activity activity, boolean firstStart, Intent next) {
		Intent guide = new Intent(activity, FirstStartGuideActivity.class);
		if (next != null) {
			activity.startActivities(new Intent[] { next, guide });
		} else {
			activity.startActivity(guide);
		}
	}
}
