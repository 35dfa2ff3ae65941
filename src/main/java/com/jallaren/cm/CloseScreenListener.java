package com.jallaren.cm;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

/**
 * Closes the screen, from a button, a dialog button or a cancelled dialog.
 */
public class CloseScreenListener implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private final Activity activity;

	public CloseScreenListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
