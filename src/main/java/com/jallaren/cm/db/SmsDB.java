package com.jallaren.cm.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;

import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

/**
 * The app's message store. groupid 0 is the spam box, 1 the private space, 2 and 3 messages kept
 * for the statistics report. Also the auto-reply templates and the reminder messages.
 */
public class SmsDB {
	private static SmsDB sInstance;
	/** one instance per application, as a process has (its observers die with it) */
	private final Object app = DatabaseHelper.appContext();
	private final Vector observers = new Vector();
	static final Uri SYSTEM_SMS = Uri.parse("content://sms");

	public static synchronized SmsDB getInstance() {
		if (sInstance == null || sInstance.app != DatabaseHelper.appContext()) {
			sInstance = new SmsDB();
		}
		return sInstance;
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.get().getWritableDatabase();
	}

	private void changed() {
		DatabaseHelper.notifyObservers(observers, "sms");
	}

	public void registerObserver(Handler handler) {
		if (!observers.contains(handler)) {
			observers.add(handler);
		}
	}

	public void unRegisterObserver(Handler handler) {
		observers.remove(handler);
	}

	public long createSms(ContentValues values) {
		ContentValues cv = new ContentValues();
		for (String col : new String[] { "body", "name", "address", "groupid", "read", "type", "time", "date", "threadid" }) {
			if (values.containsKey(col)) {
				cv.put(col, values.getAsString(col));
			}
		}
		cv.put("number_key", DatabaseHelper.key(values.getAsString("address")));
		long id = db().insert("sms", null, cv);
		changed();
		return id;
	}

	public long createSpamSms(ContentValues values) {
		ContentValues cv = new ContentValues(values);
		cv.put("groupid", 0);
		return createSms(cv);
	}

	public boolean deleteSms(long id) {
		boolean ok = db().delete("sms", "_id=?", new String[] { String.valueOf(id) }) > 0;
		changed();
		return ok;
	}

	public int deleteGroupSmsByPhone(int groupId, String phone) {
		int n = db().delete("sms", "groupid=? AND number_key=?", new String[] { String.valueOf(groupId), DatabaseHelper.key(phone) });
		changed();
		return n;
	}

	public Cursor getGroupSms(int groupId) {
		return db().query("sms", null, "groupid=?", new String[] { String.valueOf(groupId) }, null, null, "date DESC");
	}

	/**
	 * One row per sender (the latest message) with its message count in "count" and unread count
	 * in "unread", newest first.
	 */
	public Cursor getGroupSmsAndGroupByThreadID(int groupId) {
		return db().rawQuery("SELECT s._id AS _id, s.body AS body, s.name AS name, s.address AS address, s.groupid AS groupid,"
				+ " s.read AS read, s.type AS type, s.time AS time, s.date AS date, s.threadid AS threadid,"
				+ " g.count AS count, g.unread AS unread FROM sms s JOIN (SELECT number_key, MAX(_id) AS last, COUNT(*) AS count,"
				+ " SUM(read=0) AS unread FROM sms WHERE groupid=? GROUP BY number_key) g ON s._id=g.last ORDER BY s.date DESC",
				new String[] { String.valueOf(groupId) });
	}

	public Cursor getSmsByGroupAndPhone(int groupId, String phone) {
		return db().query("sms", null, "groupid=? AND number_key=?", new String[] { String.valueOf(groupId), DatabaseHelper.key(phone) },
				null, null, "date");
	}

	public Cursor getSmsByRowId(long id) {
		return db().query("sms", null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
	}

	public Cursor getGroupSmsByCount(int groupId, int limit) {
		return db().query("sms", null, "groupid=?", new String[] { String.valueOf(groupId) }, null, null, "date DESC", String.valueOf(limit));
	}

	public int setSmsReadByPhone(String phone, boolean read) {
		ContentValues cv = new ContentValues();
		cv.put("read", read ? 1 : 0);
		int n = db().update("sms", cv, "number_key=? AND groupid IN (0,1)", new String[] { DatabaseHelper.key(phone) });
		changed();
		return n;
	}

	public boolean updateSms(long id, ContentValues values) {
		boolean ok = db().update("sms", values, "_id=?", new String[] { String.valueOf(id) }) > 0;
		changed();
		return ok;
	}

	public boolean setSmsTypeById(long id, int type) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		return updateSms(id, cv);
	}

	public int getSmsTpeById(long id) {
		return intQuery("SELECT type FROM sms WHERE _id=?", String.valueOf(id), -1);
	}

	private int intQuery(String sql, String arg, int none) {
		Cursor c = db().rawQuery(sql, arg == null ? null : new String[] { arg });
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : none;
		} finally {
			c.close();
		}
	}

	public int getUnreadSpamCount() {
		return intQuery("SELECT COUNT(*) FROM sms WHERE groupid=0 AND read=0", null, 0);
	}

	public int getAllSpamCount() {
		return intQuery("SELECT COUNT(*) FROM sms WHERE groupid=0", null, 0);
	}

	public int getAllPrivateCount() {
		return intQuery("SELECT COUNT(*) FROM sms WHERE groupid=1", null, 0);
	}

	public int getTodayUnreadSpamCount(long from, long to) {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM sms WHERE groupid=0 AND read=0 AND date>=? AND date<=?",
				new String[] { String.valueOf(from), String.valueOf(to) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public int getSpamSmsThreadidByPhone(String phone) {
		return intQuery("SELECT threadid FROM sms WHERE groupid=0 AND number_key=? ORDER BY _id DESC LIMIT 1", DatabaseHelper.key(phone), -1);
	}

	public int updateSpamSmsThreadid(int newId, int oldId) {
		ContentValues cv = new ContentValues();
		cv.put("threadid", newId);
		return db().update("sms", cv, "groupid=0 AND threadid=?", new String[] { String.valueOf(oldId) });
	}

	/**
	 * Moves the number's messages from the platform's SMS store into the private space and returns
	 * how many moved.
	 */
	public int importPrivateSms(String phone, Handler handler) {
		ContentResolver resolver = DatabaseHelper.get().context.getContentResolver();
		Cursor c = resolver.query(SYSTEM_SMS, new String[] { "_id", "address", "body", "date", "read", "type" }, null, null, "date");
		int count = 0;
		if (c == null) {
			return 0;
		}
		while (c.moveToNext()) {
			String address = c.getString(1);
			if (address == null || !PhoneNumberUtils.compare(address, phone)) {
				continue;
			}
			String time = new Timestamp(c.getLong(3)).toString();
			ContentValues cv = new ContentValues();
			cv.put("body", c.getString(2));
			cv.put("address", address);
			cv.put("groupid", 1);
			cv.put("date", c.getLong(3));
			cv.put("time", time.substring(0, time.lastIndexOf(':')));
			cv.put("read", c.getInt(4));
			cv.put("type", c.getInt(5));
			createSms(cv);
			resolver.delete(Uri.withAppendedPath(SYSTEM_SMS, c.getString(0)), null, null);
			count++;
		}
		c.close();
		return count;
	}

	/**
	 * Adds the number's private messages to the list as SmsInfo items.
	 */
	public void setAllPrivateSmsByPhone(List list, String phone) {
		Cursor c = getSmsByGroupAndPhone(1, phone);
		while (c.moveToNext()) {
			SmsInfo info = new SmsInfo();
			info.id = c.getLong(c.getColumnIndex("_id"));
			info.number = c.getString(c.getColumnIndex("address"));
			info.name = c.getString(c.getColumnIndex("name"));
			info.body = c.getString(c.getColumnIndex("body"));
			info.date = c.getLong(c.getColumnIndex("date"));
			info.type = c.getInt(c.getColumnIndex("type"));
			info.read = c.getInt(c.getColumnIndex("read"));
			list.add(info);
		}
		c.close();
	}

	/**
	 * Gives each private contact of the list its latest private message and its unread count.
	 */
	public void setLasetSmsByPrivateContact(List contacts) {
		for (Object o : contacts) {
			SmsInfo info = (SmsInfo) o;
			Cursor c = db().rawQuery("SELECT body, date, type, read, (SELECT COUNT(*) FROM sms WHERE groupid=1 AND read=0 AND number_key=?)"
					+ " FROM sms WHERE groupid=1 AND number_key=? ORDER BY date DESC LIMIT 1",
					new String[] { DatabaseHelper.key(info.number), DatabaseHelper.key(info.number) });
			if (c.moveToFirst()) {
				info.body = c.getString(0);
				info.date = c.getLong(1);
				info.type = c.getInt(2);
				info.read = c.getInt(3);
				info.unreadCount = c.getInt(4);
			}
			c.close();
		}
	}

	/**
	 * Default templates first, then the user's own; "_id" is ReplySmsHelper.KEY_ROWID.
	 */
	public Cursor getAllReplySms() {
		return db().query("reply", null, null, null, null, null, "added, _id");
	}

	public Cursor getAllAddReplySms() {
		return db().query("reply", null, "added=1", null, null, null, "_id");
	}

	public long addAddReplySms(String body) {
		ContentValues cv = new ContentValues();
		cv.put("body", body);
		cv.put("added", 1);
		return db().insert("reply", null, cv);
	}

	/**
	 * False when another template already holds the text; nothing is changed then.
	 */
	public boolean updateReplySms(int id, String body) {
		Cursor c = db().query("reply", new String[] { "_id" }, "body=? AND _id<>?", new String[] { body, String.valueOf(id) }, null, null, null);
		boolean exists = c.getCount() > 0;
		c.close();
		if (exists) {
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put("body", body);
		return db().update("reply", cv, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean deleteReplySms(long id) {
		return db().delete("reply", "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	public int deleteAllAddReplySms() {
		return db().delete("reply", "added=1", null);
	}

	public Cursor getAllRemindMsg() {
		return db().query("remind", null, null, null, null, null, "_id");
	}

	public int deleteAllRmindMsg() {
		return db().delete("remind", null, null);
	}
}
