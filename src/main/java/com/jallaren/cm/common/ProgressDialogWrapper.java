package com.jallaren.cm.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/** The spinning "please wait" dialog of a ProgDlgActivity; back hides it through the handler. */
public class ProgressDialogWrapper {
	private final Activity activity;
	private final ProgressDialog dialog;

	public ProgressDialogWrapper(Activity activity, String message, final Handler handler) {
		this.activity = activity;
		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setOnCancelListener(d -> handler.sendEmptyMessage(4));
	}

	public void show() {
		if (!activity.isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
