package com.library.ad.strategy.request.facebook;

import com.facebook.ads.AdError;
import com.library.ad.core.AdInfo;
import com.library.ad.event.AdErrorType;
import com.library.ad.event.AdEvent;
import com.library.ad.event.AdEventDispatcher;

/**
 * Reports a Facebook load error as the library's error type.
 */
final class FacebookErrors {
	private FacebookErrors() {
	}

	static void report(AdInfo info, AdError error) {
		int type = error == null ? AdErrorType.OTHER_ERROR
				: error.getErrorCode() == AdError.NO_FILL_ERROR_CODE ? AdErrorType.NO_FILL
				: error.getErrorCode() == AdError.NETWORK_ERROR_CODE ? AdErrorType.NETWORK_ERROR : AdErrorType.OTHER_ERROR;
		AdEventDispatcher.dispatch(new AdEvent(info, AdEvent.LOAD_ERROR, String.valueOf(type)));
	}
}
