package com.jallaren.cm.antiharass.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.jallaren.mm.R;

/**
 * Checkable rows of call log and message numbers: the contact name, or the number, over the
 * number. While the list scrolls (isScrolling), rows skip the name lookup.
 */
public class CallLogSmsAdapter extends CursorAdapter {
	public static boolean isScrolling = false;

	public CallLogSmsAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.blackwhite_import_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String address = cursor.getString(cursor.getColumnIndex("address"));
		String name = isScrolling ? null : cursor.getString(cursor.getColumnIndex("name"));
		((TextView) view.findViewById(R.id.name_text)).setText(name == null || name.length() == 0 ? address : name);
		((TextView) view.findViewById(R.id.number_text)).setText(address);
	}
}
