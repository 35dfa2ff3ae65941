package com.library.caller.provider;

import android.content.Context;
import android.net.Uri;

/**
 * The provider's first table: key/value rows.
 */
public class FirstTable {
	public static final String ID = "_id";
	public static final String KEY = "key";
	public static final String VALUE = "value";

	public String getTableName() {
		return "first_table";
	}

	public Uri getContentUri(Context context) {
		return Uri.parse("content://" + context.getPackageName() + "/" + getTableName());
	}

	String createSql() {
		return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY + " TEXT, " + VALUE + " TEXT)";
	}
}
