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
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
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
		// contacts: one contact per raw contact (contact_id = raw_contact_id), its data items by mimetype
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, aggregation_mode INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT,"
				+ " data15 BLOB, is_primary INTEGER DEFAULT 0)");
		String name = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = %s AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "')";
		db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, " + String.format(name, "d.raw_contact_id") + " AS display_name FROM data d");
		db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, " + String.format(name, "r._id") + " AS display_name, (SELECT p._id FROM data p"
				+ " WHERE p.raw_contact_id = r._id AND p.mimetype = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "') AS photo_id FROM raw_contacts r");
		return true;
	}

	/** A contact as the phone's contacts app saves it: a raw contact with its name and phone items (the first one primary). */
	public static void addContact(Context context, String name, String... numbers) {
		ContentValues v = new ContentValues();
		v.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
		long id = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, v));
		for (int i = -1; i < numbers.length; i++) {
			v = new ContentValues();
			v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			v.put(ContactsContract.Data.MIMETYPE, i < 0 ? StructuredName.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE);
			v.put(ContactsContract.Data.DATA1, i < 0 ? name : numbers[i]);
			v.put(ContactsContract.Data.IS_PRIMARY, i == 0 ? 1 : 0);
			if (i >= 0) v.put(Phone.TYPE, Phone.TYPE_MOBILE);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
		}
	}

	/** Deletes the contacts of this name, as the phone's contacts app does. */
	public static void removeContact(Context context, String name) {
		Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id" }, "display_name = ?", new String[] { name }, null);
		while (c.moveToNext()) {
			context.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0)), null, null);
		}
		c.close();
	}

	/** The table or view a path reads: contacts, data (phones: the phone items), raw_contacts. */
	private String table(Uri uri) {
		String a = uri.getAuthority();
		if (!a.equals(ContactsContract.AUTHORITY)) return a.equals("sms") ? "sms" : "calls";
		String first = uri.getPathSegments().get(0);
		return first.equals("contacts") ? "view_contacts" : first.equals("data") ? "view_data" : "raw_contacts";
	}

	private String where(Uri uri, String selection) {
		String id = uri.getPathSegments().isEmpty() ? null : uri.getLastPathSegment();
		if (uri.getPath().startsWith("/data/phones")) {
			selection = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " AND (" + selection + ")");
		}
		if (id != null && id.matches("\\d+")) {
			return "_id=" + id + (selection == null ? "" : " AND (" + selection + ")");
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.getPath().startsWith("/phone_lookup/")) {
			// the contacts with a phone item equal to the number: _id is the contact, number the item
			String number = uri.getLastPathSegment();
			String[] cols = projection == null ? new String[] { "_id", "display_name", "number" } : projection;
			android.database.MatrixCursor mc = new android.database.MatrixCursor(cols);
			Cursor c = db.query("view_data", null, where(Phone.CONTENT_URI, null), null, null, null, null);
			while (c.moveToNext()) {
				if (PhoneNumberUtils.compare(c.getString(c.getColumnIndex("data1")), number)) {
					Object[] row = new Object[cols.length];
					for (int i = 0; i < cols.length; i++) {
						String col = cols[i].equals("_id") ? "contact_id" : cols[i].equals("number") ? "data1" : cols[i];
						row[i] = c.getColumnIndex(col) < 0 ? null : c.getString(c.getColumnIndex(col));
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
		long id = db.insert(store(uri), null, values);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	/** The table written through a path: a contact's rows are its raw contact's. */
	private String store(Uri uri) {
		return table(uri).equals("view_data") ? "data" : table(uri).equals("view_contacts") ? "raw_contacts" : table(uri);
	}

	/** Tells the observers; the phone's contacts provider tells all of its paths at once. */
	private void changed(Uri uri) {
		if (!uri.getAuthority().equals(ContactsContract.AUTHORITY)) {
			getContext().getContentResolver().notifyChange(uri, null);
			return;
		}
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = db.delete(store(uri), where(uri, selection), args);
		if (store(uri).equals("raw_contacts")) {
			// a deleted contact takes its data items with it
			db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
		}
		changed(uri);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(store(uri), values, where(uri, selection), args);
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
