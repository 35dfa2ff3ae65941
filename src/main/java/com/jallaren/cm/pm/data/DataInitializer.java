package com.jallaren.cm.pm.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.SmsDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own records (messages, call log, contacts) by number or contact, as the record
 * eraser and its background counts read and erase them, and the guard's own data at start.
 */
public class DataInitializer {
	static final Uri SMS = Uri.parse("content://sms");
	private final Context context;
	private final ContentResolver resolver;

	public DataInitializer(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
	}

	/**
	 * Opens the guard's database, creating its tables and default reply templates on first start.
	 */
	public void initialize() {
		SmsDB.getInstance().getAllReplySms().close();
		BlackWhiteDb.getInstance().queryPasswords().close();
	}

	public int getContactId(String number) {
		Cursor c = query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup._ID }, null, null);
		try {
			return c != null && c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private boolean blackRule(String number, int allowedRule) {
		Cursor c = BlackWhiteDb.getInstance().query(11, number);
		try {
			return c.moveToFirst() && c.getInt(c.getColumnIndex("rule")) != allowedRule;
		} finally {
			c.close();
		}
	}

	public boolean getCallBlackFlag(String number) {
		return blackRule(number, 2);
	}

	public boolean getMessageBlackFlag(String number) {
		return blackRule(number, 1);
	}

	private Cursor query(Uri uri, String[] projection, String where, String[] args) {
		try {
			return resolver.query(uri, projection, where, args, null);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private int count(Uri uri, String where, String[] args) {
		Cursor c = query(uri, new String[] { "_id" }, where, args);
		if (c == null) {
			return 0;
		}
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Ids of the rows of uri whose number column matches the number.
	 */
	private List idsOf(Uri uri, String column, String extraWhere, String number) {
		List ids = new ArrayList();
		Cursor c = query(uri, new String[] { "_id", column }, extraWhere, null);
		if (c == null) {
			return ids;
		}
		while (c.moveToNext()) {
			if (c.getString(1) != null && PhoneNumberUtils.compare(c.getString(1), number)) {
				ids.add(c.getString(0));
			}
		}
		c.close();
		return ids;
	}

	public int getUnreadSmsCount() {
		return count(SMS, "read=0 AND type=1", null);
	}

	public int getMissedCallCount() {
		return count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=1", null);
	}

	public int getUnreadSmsCountByNumber(String number) {
		return idsOf(SMS, "address", "read=0 AND type=1", number).size();
	}

	public int getMissedCallCountByNumber(String number) {
		return idsOf(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=1", number).size();
	}

	public List getNumbersByContact(int contactId) {
		List numbers = new ArrayList();
		Cursor c = query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) });
		if (c != null) {
			while (c.moveToNext()) {
				numbers.add(c.getString(0));
			}
			c.close();
		}
		return numbers;
	}

	public int getUnreadSmsCountByContact(int contactId) {
		int n = 0;
		for (Object number : getNumbersByContact(contactId)) {
			n += getUnreadSmsCountByNumber((String) number);
		}
		return n;
	}

	public int getMissedCallCountByContact(int contactId) {
		int n = 0;
		for (Object number : getNumbersByContact(contactId)) {
			n += getMissedCallCountByNumber((String) number);
		}
		return n;
	}

	public int deleteSmsByNumber(String number) {
		int n = 0;
		for (Object id : idsOf(SMS, "address", null, number)) {
			n += resolver.delete(Uri.withAppendedPath(SMS, (String) id), null, null);
		}
		return n;
	}

	public int deleteCallLogByNumber(String number) {
		int n = 0;
		for (Object id : idsOf(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, null, number)) {
			n += resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[] { (String) id });
		}
		return n;
	}

	/**
	 * The guard's own copies of the number's messages: its spam box and private messages.
	 */
	public int deleteSmsRecordsByNumber(String number) {
		SmsDB db = SmsDB.getInstance();
		return db.deleteGroupSmsByPhone(0, number) + db.deleteGroupSmsByPhone(1, number);
	}

	public int deleteSmsByContact(int contactId) {
		int n = 0;
		for (Object number : getNumbersByContact(contactId)) {
			n += deleteSmsByNumber((String) number);
		}
		return n;
	}

	public int deleteSmsRecordsByContact(int contactId) {
		int n = 0;
		for (Object number : getNumbersByContact(contactId)) {
			n += deleteSmsRecordsByNumber((String) number);
		}
		return n;
	}

	public int deleteCallLogByContact(int contactId) {
		int n = 0;
		for (Object number : getNumbersByContact(contactId)) {
			n += deleteCallLogByNumber((String) number);
		}
		return n;
	}

	/**
	 * Erases every message and call log entry of the phone.
	 */
	public int deleteAllRecords() {
		int n = 0;
		try {
			n += resolver.delete(SMS, null, null);
			n += resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
		} catch (RuntimeException e) {
			return n;
		}
		return n;
	}
}
