package com.jallaren.cm.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of a ProgDlgActivity: 1 shows and 4 hides the wait dialog, 6 shows and 10
 * hides the transfer dialog, 15 sets its bar (arg1 max, arg2 value); every other message goes to
 * the activity's handleMessage.
 */
public class ProgressHandler extends Handler {
	private final ProgDlgActivity activity;

	public ProgressHandler(ProgDlgActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		CustomDialog dialog = activity.dialog;
		switch (msg.what) {
		case 1:
			if (activity.progressDialog != null && activity.showProgress) {
				activity.progressDialog.show();
			}
			break;
		case 4:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			break;
		case 6:
			if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
				dialog.show();
			}
			break;
		case 10:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		case 15:
			if (dialog != null) {
				dialog.setMax(msg.arg1);
				dialog.setProgress(msg.arg2);
			}
			break;
		default:
			activity.handleMessage(msg);
			break;
		}
	}
}
