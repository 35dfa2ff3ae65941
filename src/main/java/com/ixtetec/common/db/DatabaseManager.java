package com.ixtetec.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database among the adapters; it is closed when the last user closes it.
 */
public class DatabaseManager {

	private static DatabaseManager sInstance;
	private final SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;
	private int mOpenCounter;

	private DatabaseManager(SQLiteOpenHelper helper) {
		mHelper = helper;
	}

	public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
		if (sInstance == null || sInstance.mHelper != helper) {
			sInstance = new DatabaseManager(helper);
		}
		return sInstance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter++ == 0 || mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter > 0 && --mOpenCounter == 0 && mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}
}
