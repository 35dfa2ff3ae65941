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
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;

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

	static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> running = new java.util.HashMap<>();
	static int startId;

	/**
	 * Runs the services the app started as the platform does: a start goes to the running
	 * instance, else to a new one, which is destroyed once it has stopped itself.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices(android.app.Application app) throws ClassNotFoundException {
		for (Intent i = Shadows.shadowOf(app).getNextStartedService(); i != null; i = Shadows.shadowOf(app).getNextStartedService()) {
			android.content.pm.ResolveInfo r = app.getPackageManager().resolveService(i, 0);
			if (r == null) continue;
			String name = r.serviceInfo.name;
			org.robolectric.android.controller.ServiceController<?> c = running.get(name);
			if (c == null || c.get().getApplication() != app) {
				c = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), i).create();
				running.put(name, c);
			}
			c.withIntent(i).startCommand(0, ++startId);
			if (Shadows.shadowOf(c.get()).isStoppedBySelf()) {
				running.remove(name);
				c.destroy();
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The PDU of an SMS from the number, as the radio delivers it (GSM 7-bit text). */
	public static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0x00);
		o.write(0x04);
		o.write(from.length());
		o.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			o.write((hi << 4) | (from.charAt(i) - '0'));
		}
		o.write(0x00);
		o.write(0x00);
		o.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00 }, 0, 7);
		o.write(body.length());
		int acc = 0, bits = 0;
		for (char c : body.toCharArray()) {
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				o.write(acc & 0xFF);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			o.write(acc & 0xFF);
		}
		return o.toByteArray();
	}

	/** An SMS as a phone delivers it: SMS_RECEIVED with its PDU, then the copy the SMS app writes to the inbox. */
	public static void receiveSms(android.app.Application app, String from, String body) throws ClassNotFoundException {
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { deliverPdu(from, body) })
				.putExtra("format", "3gpp"), null);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		runServices(app);
		ContentValues row = new ContentValues();
		row.put("address", from);
		row.put("body", body);
		row.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		runServices(app);
	}

	/** A call as a phone reports it: PHONE_STATE ringing, then idle. */
	public static void ring(android.app.Application app, String from) throws ReflectiveOperationException {
		callState(app, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, from);
		callState(app, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, from);
	}

	/** PHONE_STATE with the call's state, to the app's receivers and those of its manifest. */
	public static void callState(android.app.Application app, int callState, String extra, String from) throws ReflectiveOperationException {
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
		Intent state = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra)
				.putExtra("incoming_number", from);
		app.sendBroadcast(state);
		for (android.content.pm.ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(state, 0)) {
			deliver(app, (BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance(), state, 0);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		runServices(app);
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
