package com.jallaren.cm;

import android.database.Cursor;
import android.os.Bundle;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.mm.R;

/**
 * Checks several numbers of the "group" extra (black, white, private or a contact group, named by
 * "class_name") and deletes them.
 */
public class MultipleDeleteContactList extends MultipleDeleteBase {
	private int groupId;

	public MultipleDeleteContactList() {
		super(R.string.delete, R.layout.contact_import_item, "name", "phonenumber");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		groupId = getIntent().getIntExtra("group", 11);
		super.onCreate(savedInstanceState);
	}

	@Override
	int titleRes() {
		return "GroupContact".equals(getIntent().getStringExtra("class_name")) ? R.string.group_remove_contact : super.titleRes();
	}

	Cursor query() {
		return BlackWhiteDb.getInstance().queryByGroup(groupId);
	}

	boolean deleteChecked() {
		long[] ids = listView.getCheckedItemIds();
		for (long id : ids) {
			if (groupId == 5) {
				BlackWhiteDb.getInstance().deleteRecord(groupId, id);
			} else {
				BlackWhiteDb.getInstance().deleteEntry(groupId, id);
			}
		}
		return ids.length != 0;
	}
}
