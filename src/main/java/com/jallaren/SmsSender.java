package com.jallaren;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.jallaren.cm.db.SmsInfo;

import java.util.ArrayList;
import java.util.List;

/** The system SMS store and SMS sending: queries, restore, delete, and an observer that hands new messages to the guard service. */
public class SmsSender
{
	public static Uri smsUri = Uri.parse("content://sms");
	private static final String[] COLUMNS = { "_id", "thread_id", "address", "body", "date", "read", "type" };
	private static volatile boolean enabled = true;
	/** The newest message the observer has handed on or the app has written itself. */
	private volatile long lastId;
	private static SmsSender instance;

	private final Context context;

	public SmsSender()
	{
		context = android.app.ActivityThread.currentApplication();
	}

	public static synchronized SmsSender getInstance(Context ctx)
	{
		if (instance == null) instance = new SmsSender();
		return instance;
	}

	/** While false, the observer ignores changes of the SMS store (the app is writing to it). */
	public static void setEnabled(boolean on) { enabled = on; }

	public static void sendSms(String to, String body, PendingIntent sent) { send(SmsManager.getDefault(), to, body, sent); }

	/** Sends through the second SIM where the phone has one, else through the default one. */
	public static void sendSmsSecondary(String to, String body, PendingIntent sent)
	{
		SmsManager manager = SmsManager.getDefault();
		try {
			List<SubscriptionInfo> subs = SubscriptionManager.from(android.app.ActivityThread.currentApplication()).getActiveSubscriptionInfoList();
			if (subs != null && subs.size() > 1) manager = SmsManager.getSmsManagerForSubscriptionId(subs.get(1).getSubscriptionId());
		} catch (SecurityException e) {
		}
		send(manager, to, body, sent);
	}

	public static void sendSmsSlot2(String to, String body, PendingIntent sent) { sendSmsSecondary(to, body, sent); }

	public static void sendSmsOnSecondNet(String to, String body, PendingIntent sent) { sendSmsSecondary(to, body, sent); }

	private static void send(SmsManager manager, String to, String body, PendingIntent sent)
	{
		ArrayList<String> parts = manager.divideMessage(body);
		if (parts.size() <= 1) {
			manager.sendTextMessage(to, null, body, sent, null);
		} else {
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) sentIntents.add(i == parts.size() - 1 ? sent : null);
			manager.sendMultipartTextMessage(to, null, parts, sentIntents, null);
		}
	}

	private Cursor query(String selection, String[] args)
	{
		return context.getContentResolver().query(smsUri, COLUMNS, selection, args, "date DESC");
	}

	public Cursor queryAllSms() { return query(null, null); }

	public Cursor queryInbox() { return query("type=1", null); }

	public Cursor querySmsByNumber(String number) { return query("address=?", new String[] { number }); }

	public Cursor getSmsCursor(long id) { return query("_id=" + id, null); }

	public int getSmsCount()
	{
		Cursor c = query(null, null);
		if (c == null) return 0;
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The conversation of a message, -1 when it is not found. */
	public int getSmsThreadId(long id)
	{
		Cursor c = getSmsCursor(id);
		if (c == null) return -1;
		int thread = c.moveToFirst() ? c.getInt(1) : -1;
		c.close();
		return thread;
	}

	/** An imported message counts as read in the system store. */
	public void markImported(long id)
	{
		ContentValues values = new ContentValues();
		values.put("read", 1);
		updateSms(id, values);
	}

	public boolean restoreSms(String address, long date, String body, int read, int type)
	{
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", date);
		values.put("body", body);
		values.put("read", read);
		values.put("type", type);
		Uri uri = context.getContentResolver().insert(smsUri, values);
		if (uri != null) lastId = Math.max(lastId, ContentUris.parseId(uri));
		return uri != null;
	}

	public boolean deleteSms(long id)
	{
		return context.getContentResolver().delete(ContentUris.withAppendedId(smsUri, id), null, null) > 0;
	}

	public void updateSms(long id, ContentValues values)
	{
		context.getContentResolver().update(ContentUris.withAppendedId(smsUri, id), values, null, null);
	}

	/** Each sender once, newest first, with the contact name where there is one. */
	public List<SmsInfo> getSenders()
	{
		List<SmsInfo> senders = new ArrayList<SmsInfo>();
		List<String> seen = new ArrayList<String>();
		Cursor c = queryAllSms();
		if (c == null) return senders;
		ContactCounter contacts = new ContactCounter();
		while (c.moveToNext()) {
			String address = c.getString(2);
			if (address == null || seen.contains(address)) continue;
			seen.add(address);
			SmsInfo info = new SmsInfo();
			info.id = c.getLong(0);
			info.number = address;
			String name = contacts.getContactName(address);
			info.name = name == null ? address : name;
			info.body = c.getString(3);
			info.date = c.getLong(4);
			info.read = c.getInt(5);
			info.type = c.getInt(6);
			senders.add(info);
		}
		c.close();
		return senders;
	}

	public List<SmsInfo> getContactRecords() { return getSenders(); }

	/** Hands each message that reaches the store after registerSmsObserver to the guard service (extras start, SmsHandler, _id, type, body, address). */
	public ContentObserver createSmsObserver(final Context ctx, Handler handler)
	{
		return new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				if (!enabled) return;
				Cursor c = query("_id>" + lastId, null);
				if (c == null) return;
				while (c.moveToNext()) {
					lastId = Math.max(lastId, c.getLong(0));
					ctx.startService(new Intent().setClassName(ctx, "com.jallaren.cm.service.ControlService")
							.putExtra("start", true).putExtra("SmsHandler", "SmsHandler").putExtra("_id", c.getLong(0))
							.putExtra("type", c.getInt(6)).putExtra("body", c.getString(3)).putExtra("address", c.getString(2)));
				}
				c.close();
			}
		};
	}

	private long maxId()
	{
		Cursor c = context.getContentResolver().query(smsUri, new String[] { "_id" }, null, null, "_id DESC");
		if (c == null) return 0;
		long id = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return id;
	}

	public void registerSmsObserver(ContentObserver observer)
	{
		// Messages written while the observer was off are the app's own (restored ones).
		lastId = maxId();
		if (observer != null) context.getContentResolver().registerContentObserver(smsUri, true, observer);
	}

	public void unregisterSmsObserver(ContentObserver observer)
	{
		if (observer != null) context.getContentResolver().unregisterContentObserver(observer);
	}
}
