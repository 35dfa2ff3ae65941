// Stand-in for the vendor's second-SIM telephony manager (service "phone2"); only the member the app calls.
package com.motorola.telephony;

import android.telephony.TelephonyManager;

public class SecondaryTelephonyManager {
	private int callState = TelephonyManager.CALL_STATE_IDLE;

	public int getCallState() {
		return callState;
	}
}
