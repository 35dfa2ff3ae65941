package com.jallaren.cm;

import android.content.DialogInterface;

/**
 * A dialog button that only closes its dialog.
 */
public class CloseDialogListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
