package com.jallaren.cm.common;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * The transfer dialog of a ProgDlgActivity step. When cancelable, the back key reports a user
 * cancel to the handler (what 12, arg1 5); cancel() from the code only closes it.
 */
public class ProgressHelper extends CustomDialog {
	public ProgressHelper(ProgDlgActivity activity, int messageRes, final Handler handler, final boolean cancelable) {
		super(activity);
		setMessage(activity.getString(messageRes));
		setCancelable(false);
		setOnKeyListener((d, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && cancelable) {
				handler.sendMessage(Message.obtain(handler, 12, 5, 0));
				return true;
			}
			return keyCode == KeyEvent.KEYCODE_BACK;
		});
	}

	@Override
	public void cancel() {
		dismiss();
	}
}
