package com.library.ad;

import android.content.Context;

/**
 * The application context the ad library works in; set once when the app's process starts.
 */
public final class AdEnvironment {
	private static volatile Context context;

	private AdEnvironment() {
	}

	public static void init(Context ctx) {
		if (ctx != null) {
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		}
	}

	public static boolean isInitialized() {
		return context != null;
	}

	public static Context getContext() {
		return context;
	}
}
