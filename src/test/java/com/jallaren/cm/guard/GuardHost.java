package com.jallaren.cm.guard;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's SMS, call log and contacts providers for the guard tests, over an in-memory table
 * each: what the platform offers the app on a phone.
 */
public class GuardHost extends ContentProvider {
	SQLiteDatabase db;

	/**
	 * Delivers the intent to the receiver as the platform delivers a broadcast to a receiver of
	 * the manifest, with the given initial result code.
	 */
	public static void deliver(Context context, BroadcastReceiver receiver, Intent intent, int resultCode) {
		String action = intent.getAction() != null ? intent.getAction() : "guard.host.DELIVER";
		IntentFilter filter = new IntentFilter(action);
		if (intent.getData() != null) {
			filter.addDataScheme(intent.getData().getScheme());
		}
		context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		context.sendOrderedBroadcast(new Intent(intent).setComponent(null).setAction(action), null, null, null, resultCode, null, null);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		context.unregisterReceiver(receiver);
	}

	/** The platform's SMS service of a phone with one SIM (subscription 1). */
	public static void smsService() {
		Object service = java.lang.reflect.Proxy.newProxyInstance(GuardHost.class.getClassLoader(),
				new Class[] { com.android.internal.telephony.ISms.class }, (proxy, method, args) -> {
					Class<?> t = method.getReturnType();
					return method.getName().equals("getPreferredSmsSubscription") ? (Object) 1
							: method.getName().equals("asBinder") ? new android.os.Binder() : t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null;
				});
		ShadowServiceManager.addBinderService("isms", com.android.internal.telephony.ISms.class,
				(com.android.internal.telephony.ISms) service);
	}

	public static GuardHost sms() {
		return Robolectric.setupContentProvider(GuardHost.class, "sms");
	}

	public static GuardHost callLog() {
		return Robolectric.setupContentProvider(GuardHost.class, "call_log");
	}

	public static GuardHost contacts() {
		return Robolectric.setupContentProvider(GuardHost.class, "com.android.contacts");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 1, address TEXT, body TEXT,"
				+ " date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, person INTEGER, status INTEGER, protocol INTEGER,"
				+ " service_center TEXT, seen INTEGER)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER DEFAULT 0,"
				+ " type INTEGER, new INTEGER DEFAULT 1, name TEXT)");
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, number TEXT, data1 TEXT, contact_id INTEGER)");
		return true;
	}

	private String table(Uri uri) {
		String a = uri.getAuthority();
		return a.equals("sms") ? "sms" : a.equals("call_log") ? "calls" : "contacts";
	}

	private String where(Uri uri, String selection) {
		String id = uri.getPathSegments().isEmpty() ? null : uri.getLastPathSegment();
		if (id != null && id.matches("\\d+") && !uri.getAuthority().equals("com.android.contacts")) {
			return "_id=" + id + (selection == null ? "" : " AND (" + selection + ")");
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.getPath().contains("phone_lookup")) {
			String number = uri.getLastPathSegment();
			String[] cols = projection == null ? new String[] { "_id", "display_name" } : projection;
			android.database.MatrixCursor mc = new android.database.MatrixCursor(cols);
			Cursor c = db.query("contacts", null, null, null, null, null, null);
			while (c.moveToNext()) {
				if (PhoneNumberUtils.compare(c.getString(2), number)) {
					Object[] row = new Object[cols.length];
					for (int i = 0; i < cols.length; i++) {
						row[i] = cols[i].equals("_id") ? (Object) c.getLong(0) : c.getString(1);
					}
					mc.addRow(row);
				}
			}
			c.close();
			return mc;
		}
		return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (table(uri).equals("contacts")) {
			values.put("data1", values.getAsString("number"));
		}
		long id = db.insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = db.delete(table(uri), where(uri, selection), args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	public int count(String table) {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
