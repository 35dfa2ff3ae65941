/*
 * Preference that shows a single-choice dialog with no OK button and saves the choice as soon as
 * an item is tapped. In cursor mode it lists the "name" column and stores the picked row's _id as
 * a long. In array mode it lists the XML entries and stores the matching entryValues string.
 * onPrepareDialogBuilder records the tap in selectedId or selectedIndex, and onDialogClosed then
 * persists that field.
 */
package com.jallaren.cm.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class SingleChoicePreference extends DialogPreference {
	private CharSequence[] entries;
	private CharSequence[] entryValues;
	private String currentValue;
	/**
	 * Row _id chosen in cursor mode; each row's _id is compared with it to preselect the dialog
	 * item.
	 */
	private long selectedId;

	/**
	 * Index into entryValues in array mode; onDialogClosed uses it only when it is 0 or more.
	 */
	private int selectedIndex;
	private Cursor cursor = null;

	public SingleChoicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The arrays come from the android:entries and android:entryValues attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.entries, android.R.attr.entryValues });
		entries = a.getTextArray(0);
		entryValues = a.getTextArray(1);
		a.recycle();
	}

	private int findCurrentIndex() {
		return indexOfValue(currentValue);
	}

	public void setSelectedId(long id) {
		this.selectedId = id;
		persistLong(id);
	}

	public void setCurrentValue(String value) {
		currentValue = value;
		persistString(value);
	}

	public int indexOfValue(String value) {
		if (value != null && entryValues != null) {
			// The search runs from the end, so with duplicates the last match wins: values {a, b,
			// a} and "a" give 2. It returns -1 for a null value, missing arrays or no match.
			for (int i = entryValues.length - 1; i >= 0; i--) {
				if (entryValues[i].equals(value)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Only a positive result saves anything. Array mode is checked first, so cursor mode is
		// used only when entryValues is null.
		if (positiveResult && selectedIndex >= 0) {
			if (entryValues != null) {
				String value = entryValues[selectedIndex].toString();
				setCurrentValue(value);
			} else if (cursor != null) {
				setSelectedId(selectedId);
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		if (cursor != null) {
			int selectedNo = -1;
			// Linear scan over all rows. selectedNo stays -1 when no _id matches, and the list
			// then opens with nothing checked.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				if (id == selectedId) {
					selectedNo = i;
					break;
				}
			}

			builder.setSingleChoiceItems(cursor, selectedNo, "name",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							cursor.moveToPosition(which);
							selectedId = cursor.getLong(cursor
									.getColumnIndex("_id"));
							// Simulating the positive button makes the dialog close with
							// positiveResult true, so onDialogClosed persists selectedId.
							SingleChoicePreference.this.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
							dialog.dismiss();
						}

					});

		} else if (entries != null && entryValues != null) {
			selectedIndex = findCurrentIndex();
			// A missing or unknown current value preselects the first entry, so a positive close
			// without a tap would save entryValues[0].
			if (selectedIndex == -1) {
				selectedIndex = 0;
			}
			builder
					.setSingleChoiceItems(entries, selectedIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									selectedIndex = which;
									SingleChoicePreference.this.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
		} else {
			// Thrown when there is neither a cursor nor both arrays, for example XML that sets
			// android:entries but not android:entryValues.
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array.");
		}
		// With the positive button removed, tapping an item is the only way to confirm a choice.
		builder.setPositiveButton(null, null);
	}

	@Override
	protected boolean persistString(String value) {
		// Writes the value under getKey() and commits synchronously, returning true. It returns
		// false without writing when the preference should not persist.
		if (shouldPersist()) {
			SharedPreferences.Editor editor = getEditor();
			editor.putString(this.getKey(), value);
			editor.commit();
			return true;
		}
		return false;
	}
}
