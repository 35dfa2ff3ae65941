package com.jallaren.cm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Numbers by group (5 private, 11 black, 15 the device's own numbers, 32 white, others are user
 * groups) and the private space passwords. rule of a black entry: 0 calls and SMS, 1 calls only,
 * 2 SMS only.
 */
public class BlackWhiteDb {
	private static BlackWhiteDb sInstance;
	/** one instance per application, as a process has (its observers die with it) */
	private final Object app = DatabaseHelper.appContext();
	private final Vector observers = new Vector();

	public static synchronized BlackWhiteDb getInstance() {
		if (sInstance == null || sInstance.app != DatabaseHelper.appContext()) {
			sInstance = new BlackWhiteDb();
		}
		return sInstance;
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.get().getWritableDatabase();
	}

	private void changed() {
		DatabaseHelper.notifyObservers(observers, "numbers");
	}

	public void registerObserver(Handler handler) {
		if (!observers.contains(handler)) {
			observers.add(handler);
		}
	}

	public void unRegisterObserver(Handler handler) {
		observers.remove(handler);
	}

	public Cursor query(int groupId, String number) {
		return queryByNumber(groupId, number);
	}

	public Cursor queryByNumber(int groupId, String number) {
		return db().query("numbers", null, "groupid=? AND number_key=?",
				new String[] { String.valueOf(groupId), DatabaseHelper.key(number) }, null, null, "_id");
	}

	/**
	 * mode 1 matches the stored number exactly, any other mode by its number key.
	 */
	public Cursor queryNumber(int groupId, int mode, String number) {
		if (mode == 1) {
			return db().query("numbers", null, "groupid=? AND phonenumber=?",
					new String[] { String.valueOf(groupId), number }, null, null, "_id");
		}
		return queryByNumber(groupId, number);
	}

	public Cursor queryByGroup(int groupId) {
		return db().query("numbers", null, "groupid=?", new String[] { String.valueOf(groupId) }, null, null, "_id DESC");
	}

	public Cursor queryGroup(int groupId) {
		return queryByGroup(groupId);
	}

	public Cursor queryById(int groupId, long id) {
		return db().query("numbers", null, "groupid=? AND _id=?",
				new String[] { String.valueOf(groupId), String.valueOf(id) }, null, null, null);
	}

	public Cursor getAllContacts() {
		return db().query("numbers", null, "contact_index>=0", null, null, null, null);
	}

	public Cursor getGroupContacts(int groupId) {
		return db().query("numbers", null, "groupid=? AND contact_index>=0",
				new String[] { String.valueOf(groupId) }, null, null, null);
	}

	public int getGroupCount(int groupId) {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM numbers WHERE groupid=?", new String[] { String.valueOf(groupId) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public Vector getNumbers(int groupId) {
		Vector numbers = new Vector();
		Cursor c = queryByGroup(groupId);
		while (c.moveToNext()) {
			numbers.add(c.getString(c.getColumnIndex("phonenumber")));
		}
		c.close();
		return numbers;
	}

	public long insert(ContentValues values) {
		ContentValues cv = new ContentValues(values);
		cv.put("number_key", DatabaseHelper.key(cv.getAsString("phonenumber")));
		long id = db().insert("numbers", null, cv);
		changed();
		return id;
	}

	/**
	 * Adds a number to its group unless the group already holds it.
	 */
	public long insertNumber(ContentValues values) {
		Cursor c = queryByNumber(values.getAsInteger("groupid"), values.getAsString("phonenumber"));
		try {
			if (c.moveToFirst()) {
				return c.getLong(c.getColumnIndex("_id"));
			}
		} finally {
			c.close();
		}
		return insert(values);
	}

	public int removeNumber(int groupId, int mode, String number) {
		int n;
		if (mode == 1) {
			n = db().delete("numbers", "groupid=? AND phonenumber=?", new String[] { String.valueOf(groupId), number });
		} else {
			n = db().delete("numbers", "groupid=? AND number_key=?",
					new String[] { String.valueOf(groupId), DatabaseHelper.key(number) });
		}
		changed();
		return n;
	}

	public int deleteNumber(int groupId, int mode, String number) {
		return removeNumber(groupId, mode, number);
	}

	public int deleteByGroup(int groupId, int mode, String number) {
		return removeNumber(groupId, mode, number);
	}

	public int deleteEntry(int groupId, long id) {
		int n = db().delete("numbers", "groupid=? AND _id=?", new String[] { String.valueOf(groupId), String.valueOf(id) });
		changed();
		return n;
	}

	public int deleteById(int groupId, long id) {
		return deleteEntry(groupId, id);
	}

	/**
	 * Removes a private contact together with its private messages and calls.
	 */
	public int deleteRecord(int groupId, long id) {
		Cursor c = queryById(groupId, id);
		if (c.moveToFirst()) {
			String[] key = new String[] { c.getString(c.getColumnIndex("number_key")) };
			db().delete("sms", "groupid=1 AND number_key=?", key);
			db().delete("calls", "groupid=5 AND number_key=?", key);
		}
		c.close();
		return deleteEntry(groupId, id);
	}

	public int update(long id, ContentValues values) {
		ContentValues cv = new ContentValues(values);
		if (cv.containsKey("phonenumber")) {
			cv.put("number_key", DatabaseHelper.key(cv.getAsString("phonenumber")));
		}
		int n = db().update("numbers", cv, "_id=?", new String[] { String.valueOf(id) });
		changed();
		return n;
	}

	public int updateContact(int groupId, long id, String name, String number) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("phonenumber", number);
		cv.put("number_key", DatabaseHelper.key(number));
		int n = db().update("numbers", cv, "groupid=? AND _id=?", new String[] { String.valueOf(groupId), String.valueOf(id) });
		changed();
		return n;
	}

	public int updateContactName(long contactIndex, String name, boolean notify) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		int n = db().update("numbers", cv, "contact_index=?", new String[] { String.valueOf(contactIndex) });
		if (notify) {
			changed();
		}
		return n;
	}

	public int removeContact(long contactIndex) {
		int n = db().delete("numbers", "contact_index=?", new String[] { String.valueOf(contactIndex) });
		changed();
		return n;
	}

	public void clearAll() {
		db().delete("numbers", null, null);
		changed();
	}

	public Cursor queryPasswords() {
		return db().query("passwords", null, null, null, null, null, "_id");
	}

	/**
	 * One row per private space.
	 */
	public Cursor queryEntries() {
		return queryPasswords();
	}

	public long insertPassword(String password) {
		ContentValues cv = new ContentValues();
		cv.put("password", password);
		return db().insert("passwords", null, cv);
	}

	public int updatePassword(long id, String password) {
		ContentValues cv = new ContentValues();
		cv.put("password", password);
		return db().update("passwords", cv, "_id=?", new String[] { String.valueOf(id) });
	}

	public boolean hasPrivatePassword() {
		Cursor c = queryPasswords();
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Moves a password kept in the settings alone into the password table, where the first space's
	 * password lives, and returns it.
	 */
	public String convertPassword(String password) {
		if (password != null && !hasPrivatePassword()) {
			insertPassword(password);
		}
		return password;
	}

	/**
	 * Position of the private contact holding the number, -1 when none does.
	 */
	public int getGroupIndex(String number) {
		Cursor c = db().query("numbers", new String[] { "_id" }, "groupid=5 AND number_key=?",
				new String[] { DatabaseHelper.key(number) }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	public String getGroupTag(int index) {
		return "private_" + index;
	}

	public List getPrivateContacts(long spaceId) {
		List list = new ArrayList();
		Cursor c = db().query("numbers", null, "groupid=5 AND spaceid=?", new String[] { String.valueOf(spaceId) }, null, null, "_id");
		while (c.moveToNext()) {
			SmsInfo info = new SmsInfo();
			info.id = c.getLong(c.getColumnIndex("_id"));
			info.name = c.getString(c.getColumnIndex("name"));
			info.number = c.getString(c.getColumnIndex("phonenumber"));
			info.photoId = c.getLong(c.getColumnIndex("photo_id"));
			info.incomingCallHandle = c.getInt(c.getColumnIndex("handle"));
			info.callHandle = info.incomingCallHandle;
			info.replyText = c.getString(c.getColumnIndex("reply"));
			list.add(info);
		}
		c.close();
		return list;
	}

	public boolean isPrivateContact(String number) {
		return getGroupIndex(number) != -1;
	}

	public long addPrivateContact(String name, String number, long spaceId) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("phonenumber", number);
		cv.put("groupid", 5);
		cv.put("spaceid", spaceId);
		return insert(cv);
	}

	/**
	 * The private contact's row (handle, reply) for a number, or null.
	 */
	SmsInfo findPrivateContact(String number) {
		Cursor c = db().query("numbers", null, "groupid=5 AND number_key=?", new String[] { DatabaseHelper.key(number) }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			SmsInfo info = new SmsInfo();
			info.name = c.getString(c.getColumnIndex("name"));
			info.callHandle = c.getInt(c.getColumnIndex("handle"));
			info.replyText = c.getString(c.getColumnIndex("reply"));
			return info;
		} finally {
			c.close();
		}
	}

	/**
	 * The first entry of the group holding the number: its name and rule, or null.
	 */
	Object[] findEntry(int groupId, String number) {
		Cursor c = queryByNumber(groupId, number);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return new Object[] { c.getString(c.getColumnIndex("name")), Integer.valueOf(c.getInt(c.getColumnIndex("rule"))) };
		} finally {
			c.close();
		}
	}
}
