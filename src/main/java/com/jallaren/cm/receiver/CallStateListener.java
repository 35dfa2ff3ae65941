package com.jallaren.cm.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;

import com.jallaren.cm.service.ControlService;

/**
 * Listens to the first phone's call state and hands each change to ControlService as
 * telnumowner.PhoneStateReceiver does.
 */
public class CallStateListener extends PhoneStateListener {
	private final Context context;

	public CallStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		context.startService(new Intent(context, ControlService.class).putExtra("phone_state_change", true)
				.putExtra("incomingNumber", incomingNumber).putExtra("whichPhone", 1).putExtra("phoneState", state));
	}
}
