package com.jallaren.cm;

import android.content.Context;

/**
 * SingleChoicePreference under the names the rule and IP dial screens call.
 */
public class IpDialListPreference extends SingleChoicePreference {

	public IpDialListPreference(Context context, String value) {
		super(context, value);
	}

	public final void setEntryArray(int resId) {
		setEntriesResource(resId);
	}

	public final void setValueArray(int resId) {
		setEntryValuesResource(resId);
	}

	public final void setEntryItems(CharSequence[] entries) {
		setEntries(entries);
	}

	public final void setEntryValueItems(CharSequence[] values) {
		setEntryValues(values);
	}
}
