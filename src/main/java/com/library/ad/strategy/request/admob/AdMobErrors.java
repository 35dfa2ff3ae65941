package com.library.ad.strategy.request.admob;

import com.google.android.gms.ads.AdRequest;
import com.library.ad.core.AdInfo;
import com.library.ad.event.AdErrorType;
import com.library.ad.event.AdEvent;
import com.library.ad.event.AdEventDispatcher;

/**
 * Reports an AdMob error code as the library's error type.
 */
final class AdMobErrors {
	private AdMobErrors() {
	}

	static void report(AdInfo info, int errorCode) {
		int type;
		switch (errorCode) {
			case AdRequest.ERROR_CODE_NO_FILL:
				type = AdErrorType.NO_FILL;
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				type = AdErrorType.CONFIG_ERROR;
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				type = AdErrorType.NETWORK_ERROR;
				break;
			default:
				type = AdErrorType.OTHER_ERROR;
		}
		AdEventDispatcher.dispatch(new AdEvent(info, AdEvent.LOAD_ERROR, String.valueOf(type)));
	}
}
