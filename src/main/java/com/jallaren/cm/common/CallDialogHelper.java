package com.jallaren.cm.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jallaren.mm.R;

/**
 * On a dual-SIM phone, asks which card places a call. Available while the phone offers its second
 * card's telephony service ("phone2").
 */
public class CallDialogHelper {
	private static CallDialogHelper instance;

	public static synchronized CallDialogHelper getInstance() {
		if (instance == null) {
			instance = new CallDialogHelper();
		}
		return instance;
	}

	public boolean isAvailable() {
		Context app = android.app.ActivityThread.currentApplication();
		return app != null && app.getSystemService("phone2") != null;
	}

	public Dialog createCallDialog(final Context context, final String number) {
		return new AlertDialog.Builder(context).setTitle(number)
				.setItems(R.array.call_sim_choice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
						call.putExtra("com.android.phone.extra.slot", which);
						call.putExtra("simSlot", which);
						context.startActivity(call);
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}
}
