/*
 * Shows a blank activity that two static calls open and close. start() launches it in a new task,
 * and stop() sends a package-scoped broadcast that the activity's registered receiver turns into
 * finish(). A static flag is shared by both calls and by onCreate: it makes repeat calls do
 * nothing, and it makes an instance created after stop() finish at once. The back key is ignored,
 * so the activity ends through the broadcast or another finish path.
 */
package com.elvodex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class EmptyActivity extends Activity {
	/**
	 * Set by start() and cleared by stop() before any instance exists or is gone, so it tracks the
	 * requested state rather than whether an instance is alive.
	 */
	private static boolean active = false;

	private BroadcastReceiver closeReceiver;

	private void registerCloseReceiver() {
		if (closeReceiver == null) {
			closeReceiver = new EmptyCloseReceiver(this);
		}

		// Registration happens only from onCreate when active, and onDestroy undoes it, so each
		// registration is paired with one unregistration.
		registerReceiver(closeReceiver, new IntentFilter("com.elvodex.CLOSE_EMPTY"));
	}

	private void unregisterCloseReceiver() {
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}
	}

	public static void start(Context context) {
		if (active) {
			return;
		}
		active = true;

		Intent intent = new Intent(context, EmptyActivity.class);
		// NEW_TASK is required when the context is not an Activity, such as a service or the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void stop(Context context) {
		if (!active) {
			return;
		}
		active = false;

		Intent intent = new Intent("com.elvodex.CLOSE_EMPTY");
		// Restricting the broadcast to this package means only this app's receivers get it.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public void onBackPressed() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If stop() ran before creation, the activity finishes without registering, and
		// onDestroy's null check then skips unregistering.
		if (!active) {
			finish();
		} else {
			registerCloseReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterCloseReceiver();
	}

	/**
	 * Finishes the activity when stop() sends the close broadcast.
	 */
	private static class EmptyCloseReceiver extends BroadcastReceiver {
		private final Activity activity;

		EmptyCloseReceiver(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.elvodex.CLOSE_EMPTY".equals(intent.getAction())) {
				activity.finish();
			}
		}
	}
}
