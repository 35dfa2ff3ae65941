package com.library.caller.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.library.ad.AdEnvironment;
import com.library.caller.CallType;
import com.library.caller.CallerInfo;
import com.library.caller.utils.CallerLogger;

/**
 * Looks a number up in the call log and the contacts.
 */
public final class ContactQuery {
	private ContactQuery() {
	}

	private static ContentResolver resolver() {
		return AdEnvironment.getContext() == null ? null : AdEnvironment.getContext().getContentResolver();
	}

	/** The latest call-log entry of the number, or null. */
	public static CallerInfo queryByNumber(String number) {
		ContentResolver cr = resolver();
		if (cr == null || TextUtils.isEmpty(number)) {
			return null;
		}
		Cursor c = null;
		try {
			c = cr.query(CallLog.Calls.CONTENT_URI,
					new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE},
					CallLog.Calls.NUMBER + " = ?", new String[]{number}, CallLog.Calls.DATE + " DESC");
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			CallerInfo info = new CallerInfo(c.getString(0));
			info.name = c.getString(1);
			int type = c.getInt(2);
			info.callType = type == CallLog.Calls.OUTGOING_TYPE ? CallType.OUT : CallType.IN;
			info.missed = type == CallLog.Calls.MISSED_TYPE;
			info.date = c.getLong(3);
			return info;
		} catch (RuntimeException e) {
			CallerLogger.logError("call log query: " + e);
			return null;
		} finally {
			if (c != null) c.close();
		}
	}

	/** The number's contact name and id; with no contact, the name the call log kept. */
	public static CallerInfo queryContact(String number) {
		CallerInfo info = new CallerInfo(number);
		ContentResolver cr = resolver();
		if (cr != null && !TextUtils.isEmpty(number)) {
			Cursor c = null;
			try {
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
				c = cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
				if (c != null && c.moveToFirst()) {
					info.contactId = c.getLong(0);
					info.name = c.getString(1);
				}
			} catch (RuntimeException e) {
				CallerLogger.logError("contact query: " + e);
			} finally {
				if (c != null) c.close();
			}
		}
		if (info.name == null) {
			CallerInfo logged = queryByNumber(number);
			if (logged != null) info.name = logged.name;
		}
		return info;
	}
}
