package com.jallaren.cm.privacy;

import android.content.Context;
import android.widget.BaseAdapter;

import com.jallaren.cm.db.SmsInfo;

import java.text.DateFormat;
import java.util.List;

/**
 * Rows of a list of SmsInfo; a row's id is its SmsInfo's id. Subclasses make the row views.
 */
public abstract class SmsInfoAdapter extends BaseAdapter {
	protected final Context context;
	protected final List items;
	protected final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	protected SmsInfoAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return ((SmsInfo) items.get(position)).id;
	}
}
