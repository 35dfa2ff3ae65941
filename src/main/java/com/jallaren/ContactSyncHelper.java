package com.jallaren;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import com.jallaren.cm.db.SmsInfo;

import java.util.ArrayList;
import java.util.List;

/** The system call log: its rows, the rows of one number, its callers, and an observer that tells a handler of changes. */
public class ContactSyncHelper
{
	/** Sent (what) to the observer's handler when the system call log changes. */
	public static final int MSG_CALL_LOG_CHANGED = 701;
	private static final String[] COLUMNS = { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
			CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.NEW };

	private final Context context = android.app.ActivityThread.currentApplication();
	private ContentObserver attached;

	/** Every call, newest first (columns _id, number, name, date, type, duration, new). */
	public Cursor queryCallLog()
	{
		return context.getContentResolver().query(CallLog.Calls.CONTENT_URI, COLUMNS, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	public Cursor queryByNumber(String number)
	{
		return context.getContentResolver().query(CallLog.Calls.CONTENT_URI, COLUMNS, CallLog.Calls.NUMBER + "=?",
				new String[] { number }, CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	/** Each number of the call log once, with the name the call log holds for it. */
	public List<SmsInfo> getContactRecords()
	{
		List<SmsInfo> records = new ArrayList<SmsInfo>();
		List<String> seen = new ArrayList<String>();
		Cursor c = queryCallLog();
		if (c == null) return records;
		while (c.moveToNext()) {
			String number = c.getString(1);
			if (number == null || seen.contains(number)) continue;
			seen.add(number);
			SmsInfo info = new SmsInfo();
			info.id = c.getLong(0);
			info.number = number;
			info.name = c.getString(2) == null || c.getString(2).length() == 0 ? number : c.getString(2);
			info.date = c.getLong(3);
			info.type = SmsInfo.TYPE_CALL;
			records.add(info);
		}
		c.close();
		return records;
	}

	public ContentObserver createObserver(final Handler handler)
	{
		return new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				handler.sendEmptyMessage(MSG_CALL_LOG_CHANGED);
			}
		};
	}

	/** Watches the call log with this observer (in place of the one attached before). */
	public void attachObserver(ContentObserver observer)
	{
		if (attached != null) context.getContentResolver().unregisterContentObserver(attached);
		attached = observer;
		context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
	}

	public void detachObserver(ContentObserver observer)
	{
		if (observer != null) context.getContentResolver().unregisterContentObserver(observer);
		if (attached == observer) attached = null;
	}

	public ContentObserver createCallback(Handler handler) { return createObserver(handler); }

	public void setCallback(ContentObserver observer) { attachObserver(observer); }

	/** Where the digits of an IP prefix start in the text and how many there are: {start, length}. */
	public int[] getPrefixInfo(String prefix)
	{
		int start = 0, length = 0;
		if (prefix != null) {
			while (start < prefix.length() && !Character.isDigit(prefix.charAt(start))) start++;
			while (start + length < prefix.length() && Character.isDigit(prefix.charAt(start + length))) length++;
			if (length == 0) start = 0;
		}
		return new int[] { start, length };
	}
}
