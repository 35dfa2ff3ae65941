package com.jallaren.cm.privacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallaren.cm.ImportSmsItemView;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.mm.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Checkable rows of the messages (SmsInfo) the spam scan found.
 */
public class SpamSmsAdapter extends BaseAdapter {
	private final Context context;
	private final List items;
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	public SpamSmsAdapter(Context context, List items) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ImportSmsItemView view = (ImportSmsItemView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.import_sms_item, parent, false));
		SmsInfo info = (SmsInfo) items.get(position);
		view.bind(context, info.body, info.name == null ? info.number : info.name, dateFormat.format(new Date(info.date)), info.read);
		return view;
	}
}
