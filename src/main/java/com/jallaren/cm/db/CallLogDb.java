package com.jallaren.cm.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import java.util.List;
import java.util.Vector;

/**
 * Calls the app handled: groupid 1 the hung-up calls of the black list and rules, 5 the calls of
 * private contacts. new is 1 until the user has seen the call.
 */
public class CallLogDb {
	private static CallLogDb sInstance;
	/** one instance per application, as a process has (its observers die with it) */
	private final Object app = DatabaseHelper.appContext();
	private final Vector observers = new Vector();

	public static synchronized CallLogDb getInstance() {
		if (sInstance == null || sInstance.app != DatabaseHelper.appContext()) {
			sInstance = new CallLogDb();
		}
		return sInstance;
	}

	private SQLiteDatabase db() {
		return DatabaseHelper.get().getWritableDatabase();
	}

	private void changed() {
		DatabaseHelper.notifyObservers(observers, "calls");
	}

	public void registerObserver(Handler handler) {
		if (!observers.contains(handler)) {
			observers.add(handler);
		}
	}

	public void unRegisterObserver(Handler handler) {
		observers.remove(handler);
	}

	public long insert(ContentValues values) {
		ContentValues cv = new ContentValues(values);
		cv.put("number_key", DatabaseHelper.key(cv.getAsString("phonenumber")));
		if (!cv.containsKey("date")) {
			cv.put("date", System.currentTimeMillis());
		}
		long id = db().insert("calls", null, cv);
		changed();
		return id;
	}

	public Cursor query(int groupId) {
		return db().query("calls", null, "groupid=?", new String[] { String.valueOf(groupId) }, null, null, "date DESC");
	}

	public int delete(long id) {
		int n = db().delete("calls", "_id=?", new String[] { String.valueOf(id) });
		changed();
		return n;
	}

	public int deleteGroup(int groupId) {
		int n = db().delete("calls", "groupid=?", new String[] { String.valueOf(groupId) });
		changed();
		return n;
	}

	public int markAsRead(int groupId) {
		ContentValues cv = new ContentValues();
		cv.put("new", 0);
		return db().update("calls", cv, "groupid=? AND new=1", new String[] { String.valueOf(groupId) });
	}

	public int updateByNumber(String number, ContentValues values) {
		ContentValues cv = new ContentValues(values);
		if (cv.containsKey("phonenumber")) {
			cv.put("number_key", DatabaseHelper.key(cv.getAsString("phonenumber")));
		}
		int n = db().update("calls", cv, "number_key=?", new String[] { DatabaseHelper.key(number) });
		changed();
		return n;
	}

	private int count(String where, int groupId) {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM calls WHERE groupid=?" + where, new String[] { String.valueOf(groupId) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public int getNewCount(int groupId) {
		return count(" AND new=1", groupId);
	}

	public int getNewCallCount(int groupId) {
		return getNewCount(groupId);
	}

	public int getCallCount(int groupId) {
		return count("", groupId);
	}

	public int getTotalCallCount(int groupId) {
		return getCallCount(groupId);
	}

	public int getInterceptedCount(int groupId) {
		return getCallCount(groupId);
	}

	/**
	 * Adds the number's private calls to the list as SmsInfo items of type SmsInfo.TYPE_CALL.
	 */
	public void addCallsByPhone(List list, String phone) {
		Cursor c = db().query("calls", null, "groupid=5 AND number_key=?", new String[] { DatabaseHelper.key(phone) }, null, null, "date");
		while (c.moveToNext()) {
			SmsInfo info = new SmsInfo();
			info.id = c.getLong(c.getColumnIndex("_id"));
			info.number = c.getString(c.getColumnIndex("phonenumber"));
			info.name = c.getString(c.getColumnIndex("name"));
			info.date = c.getLong(c.getColumnIndex("date"));
			info.callHandle = c.getInt(c.getColumnIndex("type"));
			info.read = c.getInt(c.getColumnIndex("new")) == 1 ? 0 : 1;
			info.type = SmsInfo.TYPE_CALL;
			list.add(info);
		}
		c.close();
	}

	/**
	 * Moves the number's calls from the platform's call log into the private space; newFlag is
	 * stored as their new flag. Returns how many moved.
	 */
	public int importPrivateCalls(String phone, Handler handler, int newFlag) {
		ContentResolver resolver = DatabaseHelper.get().context.getContentResolver();
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { "_id", CallLog.Calls.NUMBER, CallLog.Calls.DATE,
				CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME }, null, null, CallLog.Calls.DATE);
		if (c == null) {
			return 0;
		}
		int count = 0;
		while (c.moveToNext()) {
			String number = c.getString(1);
			if (number == null || !PhoneNumberUtils.compare(number, phone)) {
				continue;
			}
			ContentValues cv = new ContentValues();
			cv.put("phonenumber", number);
			cv.put("name", c.getString(4));
			cv.put("date", c.getLong(2));
			cv.put("type", c.getInt(3));
			cv.put("groupid", 5);
			cv.put("new", newFlag);
			insert(cv);
			resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[] { c.getString(0) });
			count++;
		}
		c.close();
		return count;
	}

	public int setCallNewFlagByPhone(int flag, String phone) {
		ContentValues cv = new ContentValues();
		cv.put("new", flag);
		int n = db().update("calls", cv, "groupid=5 AND number_key=?", new String[] { DatabaseHelper.key(phone) });
		changed();
		return n;
	}

	/**
	 * Where a private contact's latest call is newer than its latest message, the call becomes the
	 * contact's latest item; the new calls are added to its unread count.
	 */
	public void setLastCallByPrivateContact(List contacts) {
		for (Object o : contacts) {
			SmsInfo info = (SmsInfo) o;
			String key = DatabaseHelper.key(info.number);
			Cursor c = db().rawQuery("SELECT date, type, (SELECT COUNT(*) FROM calls WHERE groupid=5 AND new=1 AND number_key=?)"
					+ " FROM calls WHERE groupid=5 AND number_key=? ORDER BY date DESC LIMIT 1", new String[] { key, key });
			if (c.moveToFirst()) {
				info.unreadCount += c.getInt(2);
				if (c.getLong(0) > info.date) {
					info.date = c.getLong(0);
					info.body = null;
					info.type = SmsInfo.TYPE_CALL;
					info.read = c.getInt(2) > 0 ? 0 : 1;
				}
			}
			c.close();
		}
	}
}
