package com.jallaren.cm;

import android.content.Context;

/** The IP-dial status line: the fare text of TextPreference, for long-distance calls or (mode 2) all calls. */
public class StatusPreference extends TextPreference {
	public StatusPreference(Context context) {
		super(context);
	}

	public final void setMode(int mode) {
		if (mode == 2) {
			showAllCallFare();
		}
	}

	public final void setPrefixIndex(int index) {
		setCount(index);
	}

	public final void setPrefixLength(int length) {
		setDuration(length);
	}
}
