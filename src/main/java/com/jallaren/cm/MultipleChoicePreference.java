/*
 * Shows a checkbox list dialog and stores the confirmed choices as a preference. The builder gets
 * the live checkedItems array, and the listener writes every toggle back into it. On close, a
 * confirmed result is copied into savedChecked and persisted, while a cancel rolls checkedItems
 * back from savedChecked. With a cursor the stored value is a comma-separated list of group ids;
 * otherwise it is an int bit mask.
 */
package com.jallaren.cm;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class MultipleChoicePreference extends DialogPreference {
    private Cursor cursor = null;
    private String[] items;
    /**
     * Shared with the caller's array and with the open dialog, which both read and write it.
     */
    boolean[] checkedItems;
    /**
     * Last confirmed state, kept the same length as checkedItems so the copy loops stay in bounds.
     */
    private boolean[] savedChecked;
    
    public MultipleChoicePreference(Context context, String[] items, boolean[] checkedItems) {
        super(context, null);
        // The caller's array is kept, not copied, so toggles made in the dialog show up in it.
        this.checkedItems = checkedItems;
        savedChecked = new boolean[checkedItems.length];
        for (int i = 0; i < checkedItems.length; ++i) {
            savedChecked[i] = this.checkedItems[i];
        }
        this.items = items;
    }
    
    public MultipleChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Empty arrays give an empty dialog and a persisted mask of 0.
        items = new String[0];
        checkedItems = new boolean[0];
        savedChecked = new boolean[0];
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            for (int i = 0; i < checkedItems.length; ++i) {
                savedChecked[i] = checkedItems[i];
            }
            if (cursor != null) {
                String selectedGroup = "";
                for (int i = 0; i < checkedItems.length; ++i) {
                    if (checkedItems[i]) {
                        if (selectedGroup.equals("") == false) {
                            selectedGroup = selectedGroup + ",";
                        }
                        // Row i of the cursor must describe item i; with items 1 and 3 checked and
                        // group ids 4 and 9 on those rows, the stored string is "4,9".
                        cursor.moveToPosition(i);
                        selectedGroup = selectedGroup + cursor.getInt(cursor.getColumnIndex("group_id"));
                    }
                }
                persistString(selectedGroup);
            } else {
                int selectedGroup = 0;
                for (int i = 0; i < checkedItems.length; ++i) {
                    if (checkedItems[i]) {
                        // Item i sets bit i, so items 0 and 2 give 1|4 = 5; only the first 32
                        // items get distinct bits.
                        selectedGroup |= (1<<i);
                    }
                }
                persistInt(selectedGroup);
            }
        } else {
            for (int i = 0; i < checkedItems.length; ++i) {
                checkedItems[i] = savedChecked[i];
            }
        }
    }
    

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        MultiChoiceListener listener = new MultiChoiceListener(this);
        builder.setMultiChoiceItems(items, checkedItems, listener);
    }

    static final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
        private final MultipleChoicePreference preference;

        MultiChoiceListener(MultipleChoicePreference preference) {
            this.preference = preference;
        }

        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            preference.checkedItems[which] = isChecked;
        }
    }
}
