package com.jallaren.cm.antiharass.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.jallaren.ContactCounter;
import com.jallaren.ContactSyncHelper;
import com.jallaren.SmsSender;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.model.BlackWhiteListModel;
import com.jallaren.cm.db.model.BlockedSmsModel;
import com.jallaren.cm.utils.phone.number.PhoneNumberNormalizer;
import com.jallaren.mm.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The later version's access to the guard's data: the black (type 1, group 11) and white (type 0,
 * group 32) lists of BlackWhiteDb, and the blocked messages of the spam box (SmsDB group 0).
 */
public class BlackWhiteListManager {
	private static BlackWhiteListManager sInstance;
	private final Context context;
	private final BlackWhiteDb lists = BlackWhiteDb.getInstance();
	private final SmsDB smsDb = SmsDB.getInstance();

	private BlackWhiteListManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BlackWhiteListManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BlackWhiteListManager(context);
		}
		return sInstance;
	}

	private static int group(int type) {
		return type == 1 ? 11 : 32;
	}

	private boolean inGroup(int group, String number) {
		Cursor c = lists.queryByNumber(group, number);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Each number of the call log and the messages once, newest first (columns _id, address, name,
	 * date).
	 */
	public Cursor queryCallLogSms() {
		MatrixCursor result = new MatrixCursor(new String[] { "_id", "address", "name", "date" });
		Set<String> seen = new HashSet<String>();
		ContactCounter contacts = new ContactCounter();
		Cursor calls = new ContactSyncHelper().queryCallLog();
		Cursor sms = SmsSender.getInstance(context).queryAllSms();
		long id = 0;
		for (Cursor c : new Cursor[] { calls, sms }) {
			if (c == null) {
				continue;
			}
			int column = c.getColumnIndex(c == calls ? "number" : "address");
			while (c.moveToNext()) {
				String number = c.getString(column);
				if (number == null || !seen.add(PhoneNumberNormalizer.normalize(number))) {
					continue;
				}
				result.addRow(new Object[] { ++id, number, contacts.getContactName(number), c.getLong(c.getColumnIndex("date")) });
			}
			c.close();
		}
		return result;
	}

	public String getContactName(String number) {
		return new ContactCounter().getContactName(number);
	}

	/**
	 * Puts the number into its list unless it is there already.
	 */
	public void saveModel(BlackWhiteListModel model) {
		ContentValues cv = new ContentValues();
		cv.put("name", model.getName() == null ? model.getAddress() : model.getName());
		cv.put("phonenumber", model.getAddress());
		cv.put("groupid", group(model.getType()));
		lists.insertNumber(cv);
	}

	/**
	 * Puts the number into its list with the model's name, replacing an entry it already has there.
	 */
	public boolean addBlackWhiteList(BlackWhiteListModel model) {
		int group = group(model.getType());
		lists.removeNumber(group, 2, model.getAddress());
		ContentValues cv = new ContentValues();
		cv.put("name", model.getName());
		cv.put("phonenumber", model.getAddress());
		cv.put("groupid", group);
		return lists.insert(cv) >= 0;
	}

	public boolean isInBlackList(String number) {
		return inGroup(11, number);
	}

	public boolean isInWhiteList(String number) {
		return inGroup(32, number);
	}

	/** Whether the number is in the black or the white list. */
	public boolean containsNumber(String number) {
		return isInBlackList(number) || isInWhiteList(number);
	}

	/** Takes the number out of both lists. */
	public void removeNumber(String number) {
		lists.removeNumber(11, 2, number);
		lists.removeNumber(32, 2, number);
	}

	public void deleteFromWhiteList(String number) {
		lists.removeNumber(32, 2, number);
	}

	/**
	 * The blocked messages, newest first. Block mode 1: the sender is black-listed; 0: the filter.
	 */
	public List<BlockedSmsModel> getBlockedSmsList() {
		List<BlockedSmsModel> list = new ArrayList<BlockedSmsModel>();
		Cursor c = smsDb.getGroupSms(0);
		while (c.moveToNext()) {
			BlockedSmsModel m = new BlockedSmsModel();
			m.setId(c.getLong(c.getColumnIndex("_id")));
			m.setName(c.getString(c.getColumnIndex("name")));
			m.setAddress(c.getString(c.getColumnIndex("address")));
			m.setBody(c.getString(c.getColumnIndex("body")));
			m.setDate(c.getLong(c.getColumnIndex("date")));
			m.setRead(c.getInt(c.getColumnIndex("read")));
			m.setBlockMode(isInBlackList(m.getAddress()) ? 1 : 0);
			list.add(m);
		}
		c.close();
		return list;
	}

	public List<BlockedSmsModel> getAllBlockedSms() {
		return getBlockedSmsList();
	}

	public int getBlockedSmsCount() {
		return smsDb.getAllSpamCount();
	}

	public String getBlockModeText(int blockMode) {
		return context.getString(blockMode == 1 ? R.string.antiharass_block_mode_black : R.string.antiharass_block_mode_filter);
	}

	/** 1 when the message was deleted, -1 when there was none. */
	public int deleteBlockedSms(long id) {
		return smsDb.deleteSms(id) ? 1 : -1;
	}

	public int clearAllBlockedSms() {
		int count = 0;
		Cursor c = smsDb.getGroupSms(0);
		while (c.moveToNext()) {
			if (smsDb.deleteSms(c.getLong(c.getColumnIndex("_id")))) {
				count++;
			}
		}
		c.close();
		return count;
	}

	public void markRead(int read, long id) {
		ContentValues cv = new ContentValues();
		cv.put("read", read);
		smsDb.updateSms(id, cv);
	}

	public void updateReadState(int read, long id) {
		markRead(read, id);
	}

	/**
	 * Writes the message back into the phone's inbox; null when that failed.
	 */
	public Object restoreSms(String address, String body, long date) {
		return SmsSender.getInstance(context).restoreSms(address, date, body, 1, 1) ? Boolean.TRUE : null;
	}

	public Object restoreToInbox(String address, String body, long date) {
		return restoreSms(address, body, date);
	}
}
