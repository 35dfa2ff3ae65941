package com.library.caller.ad.Admob;

import com.library.caller.analytics.EventLogger;

final class AdmobEventHelper {
	private AdmobEventHelper() {
	}

	static void logAdmobError(int errorCode) {
		EventLogger.logEvent("NQ CallReminder Ad Data", "NQ CallReminder Ad Request Fail", "Admob Error " + errorCode);
	}
}
