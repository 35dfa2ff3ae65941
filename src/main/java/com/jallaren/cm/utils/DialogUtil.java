package com.jallaren.cm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jallaren.cm.antiharass.ui.views.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DialogUtil {
	private DialogUtil() {
	}

	/** The time of day, e.g. "09:05". */
	public static String formatTime(long time) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
	}

	/** The date in the device's date format. */
	public static String formatDate(Context context, long time) {
		return android.text.format.DateFormat.getDateFormat(context).format(new Date(time));
	}

	public static void selectAll(EditText edit) {
		edit.selectAll();
	}

	public static void requestInputFocus(EditText edit) {
		edit.requestFocus();
		edit.setSelection(edit.getText().length());
	}

	public static void showConfirmDialog(Activity activity, int title, int message, int negative, int positive,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
		new CustomDialog.Builder(activity).setTitle(title).setMessage(message).setNegativeButton(negative, negativeListener)
				.setPositiveButton(positive, positiveListener).create().show();
	}
}
