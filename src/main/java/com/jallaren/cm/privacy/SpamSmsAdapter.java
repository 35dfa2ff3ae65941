package com.jallaren.cm.privacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallaren.cm.ImportSmsItemView;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.mm.R;

import java.util.Date;
import java.util.List;

/**
 * Checkable rows of the messages (SmsInfo) the spam scan found.
 */
public class SpamSmsAdapter extends SmsInfoAdapter {
	public SpamSmsAdapter(Context context, List items) {
		super(context, items);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImportSmsItemView view = (ImportSmsItemView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.import_sms_item, parent, false));
		SmsInfo info = (SmsInfo) items.get(position);
		view.bind(context, info.body, info.name == null ? info.number : info.name, dateFormat.format(new Date(info.date)), info.read);
		return view;
	}
}
