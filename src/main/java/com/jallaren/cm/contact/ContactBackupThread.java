package com.jallaren.cm.contact;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.jallaren.cm.common.ProgressHelper;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.mm.R;

/**
 * Writes the phone's contacts to a vCard file and reports to the handler (what 12): arg1 10 with
 * the count in arg2 when done, 7 with arg2 1 when there is no contact, 7 with the message in obj on
 * failure. The dialog, when given, shows the reading progress.
 */
public class ContactBackupThread extends Thread {
	static final int BLACK_GROUP = 11;
	static final int WHITE_GROUP = 32;
	private final String path;
	private final Context context;
	private final Handler handler;
	private final ProgressHelper dialog;
	private volatile boolean cancelled;

	public ContactBackupThread(String path, Context context, Handler handler, ProgressHelper dialog) {
		this.path = path;
		this.context = context;
		this.handler = handler;
		this.dialog = dialog;
	}

	public void cancel() {
		cancelled = true;
	}

	/** One contact: its name, then "TEL" or "EMAIL" entries as {kind, value}. */
	static class Card {
		String name = "";
		List<String[]> entries = new ArrayList<String[]>();
	}

	static Map<Long, Card> readContacts(Context context) {
		Map<Long, Card> cards = new LinkedHashMap<Long, Card>();
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1 }, Data.MIMETYPE + " IN (?,?,?)",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE },
				Data.RAW_CONTACT_ID);
		if (c == null) {
			return cards;
		}
		try {
			while (c.moveToNext()) {
				Card card = cards.get(c.getLong(0));
				if (card == null) {
					cards.put(c.getLong(0), card = new Card());
				}
				String value = c.getString(2) == null ? "" : c.getString(2);
				if (StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(1))) {
					card.name = value;
				} else {
					card.entries.add(new String[] { Phone.CONTENT_ITEM_TYPE.equals(c.getString(1)) ? "TEL" : "EMAIL", value });
				}
			}
		} finally {
			c.close();
		}
		return cards;
	}

	private static String esc(String s) {
		return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
	}

	@Override
	public void run() {
		try {
			Map<Long, Card> cards = readContacts(context);
			if (cards.isEmpty()) {
				send(7, 1, context.getString(R.string.no_contact_in_phone), null);
				return;
			}
			Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
			int done = 0;
			try {
				for (Card card : cards.values()) {
					if (cancelled) {
						return;
					}
					w.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + esc(card.name) + "\r\nN:" + esc(card.name) + ";;;;\r\n");
					for (String[] e : card.entries) {
						w.write(e[0] + ":" + esc(e[1]) + "\r\n");
					}
					w.write("END:VCARD\r\n");
					final int value = ++done;
					final int max = cards.size();
					if (dialog != null) {
						handler.post(() -> {
							dialog.setMax(max);
							dialog.setProgress(value);
						});
					}
				}
			} finally {
				w.close();
			}
			if (!cancelled) {
				send(10, done, null, null);
			}
		} catch (Exception e) {
			send(7, 0, context.getString(R.string.text_fail_create_file, path), null);
		}
	}

	private void send(int step, int arg2, Object obj, Bundle data) {
		Message m = handler.obtainMessage(12, step, arg2, obj);
		if (data != null) {
			m.setData(data);
		}
		handler.sendMessage(m);
	}

	/**
	 * Writes the black and white lists to file, one "group TAB rule TAB number TAB name" line an
	 * entry, and reports arg1 10 with the entry count and the counts of each list in the bundle.
	 */
	static void writePrivateData(File file, Handler handler) {
		int black = 0;
		int white = 0;
		try {
			Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			try {
				for (int group : new int[] { BLACK_GROUP, WHITE_GROUP }) {
					Cursor c = BlackWhiteDb.getInstance().queryByGroup(group);
					try {
						while (c.moveToNext()) {
							String name = c.getString(c.getColumnIndex("name"));
							w.write(group + "\t" + c.getInt(c.getColumnIndex("rule")) + "\t"
									+ c.getString(c.getColumnIndex("phonenumber")) + "\t"
									+ (name == null ? "" : name.replaceAll("[\t\r\n]", " ")) + "\n");
							if (group == BLACK_GROUP) {
								black++;
							} else {
								white++;
							}
						}
					} finally {
						c.close();
					}
				}
			} finally {
				w.close();
			}
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(12, 7, 0, e.getMessage() == null ? "" : e.getMessage()));
			return;
		}
		Bundle counts = new Bundle();
		counts.putInt("blackListCount", black);
		counts.putInt("whiteListCount", white);
		Message m = handler.obtainMessage(12, 10, black + white);
		m.setData(counts);
		handler.sendMessage(m);
	}
}
