package com.library.caller.ad.fb;

import com.facebook.ads.AdError;
import com.library.caller.analytics.EventLogger;

final class FacebookEventHelper {
	private FacebookEventHelper() {
	}

	static void logFacebookError(AdError adError) {
		EventLogger.logEvent("NQ CallReminder Ad Data", "NQ CallReminder Ad Request Fail",
				adError == null ? "Facebook Error" : "Facebook Error " + adError.getErrorCode() + " " + adError.getErrorMessage());
	}
}
