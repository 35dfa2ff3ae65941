package com.jallaren.cm;

import android.database.Cursor;

import com.jallaren.cm.db.SmsDB;
import com.jallaren.mm.R;

/**
 * Checks several senders of the spam box and deletes all their messages.
 */
public class MultipleDeleteList extends MultipleDeleteBase {
	public MultipleDeleteList() {
		super(R.string.delete_spam_sms_title, R.layout.blackwhite_import_item, "address", "body");
	}

	Cursor query() {
		return SmsDB.getInstance().getGroupSmsAndGroupByThreadID(0);
	}

	boolean deleteChecked() {
		int count = listView.getCount();
		int deleted = 0;
		for (int i = 0; i < count; i++) {
			if (listView.isItemChecked(i)) {
				Cursor c = (Cursor) listView.getItemAtPosition(i);
				SmsDB.getInstance().deleteGroupSmsByPhone(0, c.getString(c.getColumnIndex("address")));
				deleted++;
			}
		}
		return deleted != 0;
	}
}
