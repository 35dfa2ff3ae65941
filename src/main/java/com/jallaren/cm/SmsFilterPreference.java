package com.jallaren.cm;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

/**
 * Single choice of the first ruleCount SMS filter rules; saves the chosen position as a string and
 * tells the handler.
 */
public class SmsFilterPreference extends SingleChoicePreference {
	private Handler handler;

	public SmsFilterPreference(Context context, int ruleCount) {
		super(context, String.valueOf(new AppSettings().getSmsFilterRule()));
		CharSequence[] all = context.getResources().getTextArray(R.array.sms_filter_rule_en);
		CharSequence[] entries = new CharSequence[Math.min(ruleCount, all.length)];
		CharSequence[] values = new CharSequence[entries.length];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = all[i];
			values[i] = String.valueOf(i);
		}
		setEntries(entries);
		setEntryValues(values);
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		if (which == DialogInterface.BUTTON_POSITIVE && handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
