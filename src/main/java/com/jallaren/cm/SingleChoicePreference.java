/*
 * Shows a single-choice dialog that commits as soon as a row is tapped. The rows come either from
 * the entries and entryValues arrays or from a cursor with _id and name columns.
 * onPrepareDialogBuilder picks the source, preselects the current choice, removes the positive
 * button and installs a listener. That listener records the tapped row and reports it as a
 * positive click, and onDialogClosed then persists the entry value as a string or the row id as a
 * long.
 */
package com.jallaren.cm;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class SingleChoicePreference extends DialogPreference {

	/**
	 * Row _id of the current choice in cursor mode; it is matched against the cursor to preselect
	 * a row and persisted as a long.
	 */
	long selectedId;
	Cursor cursor = null;
	int selectedIndex;
	private CharSequence[] entries;
	private CharSequence[] entryValues;
	private String value;

	public SingleChoicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleChoicePreference(Context context, String value) {
		super(context, null);
		this.value = value;
	}

	/**
	 * Scans from the end, so a value that occurs twice resolves to the later index; returns -1
	 * when value or entryValues is null or nothing matches.
	 */
	private int findValueIndex() {
		String value = this.value;
		if (value == null || entryValues == null) {
			return -1;
		}
		for (int i = entryValues.length - 1; i >= 0; i--) {
			if (entryValues[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	public final void setEntriesResource(int entriesResId) {
		this.entries = getContext().getResources().getTextArray(entriesResId);
	}
	public final void setValue(String value) {
		this.value = value;
	}
	public final void setEntries(CharSequence[] entries) {
		this.entries = entries;
	}

	public final void setEntryValuesResource(int entryValuesResId) {
		this.entryValues = getContext().getResources().getTextArray(
				entryValuesResId);
	}

	public final void setEntryValues(CharSequence[] entryValues) {
		this.entryValues = entryValues;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// When both are set, the arrays take precedence over the cursor.
		if (positiveResult && selectedIndex >= 0) {
			if (entryValues != null) {
				String value = entryValues[selectedIndex].toString();
				this.value = value;
				persistString(value);
			
			} else if (cursor != null) {
				long id = selectedId;
				selectedId = id;
				persistLong(id);
			}
		}
	}
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		if (cursor != null) {
			int i;
			// With ids 10, 11 and 12 and selectedId 11, the loop stops at i = 1; no match leaves i
			// at getCount, which becomes -1 so no row is checked.
			for (i = 0; i < cursor.getCount(); ++i) {
				cursor.moveToPosition(i);
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				if (id == selectedId) {
					break;
				}
			}
			if (i == cursor.getCount()) {
				i = -1;
			}
			CursorChoiceListener listener = new CursorChoiceListener(this);
			builder.setSingleChoiceItems(cursor, 
					i, "name", listener);
		} else if (entries != null && entryValues != null) {
			selectedIndex = findValueIndex();
			if (selectedIndex == -1) {
				// An unknown or missing value preselects the first entry.
				selectedIndex = 0;
			}
			ChoiceListener listener = new ChoiceListener(this);
			builder.setSingleChoiceItems(entries, selectedIndex,
					listener);
		} else {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array.");
		}
		// With no positive button, the listeners must commit the choice themselves.
		builder.setPositiveButton(null, null);
	}
	@Override
	protected boolean persistString(String value) {
		// Writes and commits synchronously; returns false when this preference does not persist.
		if (shouldPersist()) {
			SharedPreferences.Editor editor = getEditor();
			editor.putString(getKey(), value);
			editor.commit();
			return true;
		}  else {
			return false;
		}
	}

	static final class ChoiceListener implements DialogInterface.OnClickListener {
		private final SingleChoicePreference preference;

		ChoiceListener(SingleChoicePreference preference) {
			this.preference = preference;
		}

		public void onClick(DialogInterface dialog, int which) {
			preference.selectedIndex = which;
			// Reporting BUTTON_POSITIVE makes DialogPreference pass positiveResult true to
			// onDialogClosed once dismiss closes the dialog.
			preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			dialog.dismiss();
		}
	}

	static final class CursorChoiceListener implements DialogInterface.OnClickListener {
		private final SingleChoicePreference preference;

		CursorChoiceListener(SingleChoicePreference preference) {
			this.preference = preference;
		}

		public void onClick(DialogInterface dialog, int which) {
			Cursor cursor = preference.cursor;
			cursor.moveToPosition(which);
			// The tapped row's _id is read here and persisted later by onDialogClosed.
			preference.selectedId = cursor.getLong(cursor.getColumnIndex("_id"));
			preference.selectedIndex = which;
			preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			dialog.dismiss();
		}
	}
}
