package com.jallaren.cm;

import android.database.Cursor;
import android.os.Bundle;

import com.jallaren.cm.db.CallLogDb;
import com.jallaren.mm.R;

/**
 * Checks several blocked-call records of the "group" extra and deletes them.
 */
public class MultipleDeleteCallLog extends MultipleDeleteBase {
	private int groupId;

	public MultipleDeleteCallLog() {
		super(R.string.delete, R.layout.calllog_import_item, "name", "phonenumber");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		groupId = getIntent().getIntExtra("group", 1);
		super.onCreate(savedInstanceState);
	}

	Cursor query() {
		return CallLogDb.getInstance().query(groupId);
	}

	boolean deleteChecked() {
		long[] ids = listView.getCheckedItemIds();
		for (long id : ids) {
			CallLogDb.getInstance().delete(id);
		}
		return ids.length != 0;
	}
}
