package com.jallaren.cm;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Helpers of the reply template dialogs.
 */
public final class PrivateSmsReportCommon {

	private PrivateSmsReportCommon() {
	}

	/**
	 * Hides the soft keyboard of the edit field and closes the dialog.
	 */
	public static void hideInputMethod(Context context, EditText editText, DialogInterface dialog) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editText != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
