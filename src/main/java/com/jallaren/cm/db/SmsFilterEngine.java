package com.jallaren.cm.db;

import android.content.Context;

/**
 * ServiceState's message check as the report's spam scan uses it: TYPE_BLOCKED for a
 * black-listed sender, TYPE_SPAM for spam words, else classifySms's action.
 */
public class SmsFilterEngine extends ServiceState {
	public static final int TYPE_BLOCKED = 101;
	public static final int TYPE_SPAM = 102;

	public SmsFilterEngine(Context context) {
		super(context);
	}

	public int check(SmsInfo info, String body, int scene) {
		int action = classifySms(info, body, scene);
		if (reason == REASON_BLACK) {
			return TYPE_BLOCKED;
		}
		return reason == REASON_WORDS ? TYPE_SPAM : action;
	}
}
