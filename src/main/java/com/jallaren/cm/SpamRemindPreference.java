package com.jallaren.cm;

import android.content.Context;

/**
 * Spam reminder choice (inbox, outbox, holiday), saved as the MultipleChoicePreference bitmask.
 */
public class SpamRemindPreference extends MultipleChoicePreference {

	public SpamRemindPreference(Context context, String[] items, boolean[] checkedItems) {
		super(context, items, checkedItems);
	}
}
