package com.jallaren.cm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.jallaren.mm.R;

import java.util.Vector;

/**
 * The app's own database: lists, private contacts, the spam box and private messages, the call
 * log of blocked calls, reply templates and the event log.
 */
class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper sInstance;
	final Context context;

	private DatabaseHelper(Context context) {
		super(context, "guard.db", null, 1);
		this.context = context;
	}

	static synchronized DatabaseHelper get() {
		Context context = appContext();
		if (sInstance == null || sInstance.context != context) {
			sInstance = new DatabaseHelper(context);
		}
		return sInstance;
	}

	static Context appContext() {
		return android.app.ActivityThread.currentApplication();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE numbers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phonenumber TEXT, number_key TEXT,"
				+ " groupid INTEGER, rule INTEGER DEFAULT 0, contact_index INTEGER DEFAULT -1, spaceid INTEGER DEFAULT 0,"
				+ " handle INTEGER DEFAULT 0, reply TEXT, photo_id INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE passwords (_id INTEGER PRIMARY KEY AUTOINCREMENT, password TEXT)");
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, name TEXT)");
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT, name TEXT, address TEXT, number_key TEXT,"
				+ " groupid INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, time TEXT, date INTEGER, threadid INTEGER DEFAULT -1)");
		db.execSQL("CREATE TABLE reply (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT, added INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE remind (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phonenumber TEXT, number_key TEXT,"
				+ " groupid INTEGER, new INTEGER DEFAULT 1, date INTEGER, type INTEGER DEFAULT 1, action INTEGER DEFAULT 0, slot INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event INTEGER, params TEXT, date INTEGER)");
		ContentValues cv = new ContentValues();
		for (String body : context.getResources().getStringArray(R.array.default_reply_sms)) {
			cv.put("body", body);
			cv.put("added", 0);
			db.insert("reply", null, cv);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The key numbers are matched on: the last seven digits, as the platform's own caller lookup
	 * does, so "+86 138-0013-8000" and "13800138000" are one number.
	 */
	static String key(String number) {
		if (number == null) {
			return "";
		}
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
			}
		}
		if (digits.length() == 0) {
			return number.trim().toLowerCase();
		}
		return digits.length() > 7 ? digits.substring(digits.length() - 7) : digits.toString();
	}

	static void notifyObservers(Vector observers, Object table) {
		synchronized (observers) {
			for (Object o : observers) {
				Handler h = (Handler) o;
				h.sendMessage(h.obtainMessage(0, table));
			}
		}
	}
}
