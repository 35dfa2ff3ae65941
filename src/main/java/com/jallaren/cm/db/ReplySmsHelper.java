package com.jallaren.cm.db;

import android.content.Context;

/**
 * Names the columns of the auto-reply templates SmsDB keeps: KEY_ROWID is their id.
 */
public class ReplySmsHelper {
	public static String KEY_ROWID = "_id";
	final Context context;

	public ReplySmsHelper(Context context) {
		this.context = context;
	}
}
