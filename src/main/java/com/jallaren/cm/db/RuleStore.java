package com.jallaren.cm.db;

import android.content.Context;

/**
 * The one store of the guard's rules for the rule screens.
 */
public class RuleStore {
	private static RuleStore sInstance;
	final Context context;

	private RuleStore(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized RuleStore getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RuleStore(context);
		}
		return sInstance;
	}
}
