package com.library.ad.strategy.request.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.BaseAdResult;
import com.library.ad.event.AdErrorType;
import com.library.ad.event.AdEvent;
import com.library.ad.event.AdEventDispatcher;

import java.util.Collections;

/**
 * A Facebook request: reports load errors as the library's error type and hands the loaded ad on.
 */
abstract class FacebookBaseRequest<T extends Ad> extends AbstractAdRequest<T> {

	FacebookBaseRequest(int adType, String placementId) {
		super("FB", adType, placementId);
	}

	protected void onAdError(AdError adError) {
		int type = adError == null ? AdErrorType.OTHER_ERROR
				: adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE ? AdErrorType.NO_FILL
				: adError.getErrorCode() == AdError.NETWORK_ERROR_CODE ? AdErrorType.NETWORK_ERROR : AdErrorType.OTHER_ERROR;
		AdEventDispatcher.dispatch(new AdEvent(getAdInfo(), AdEvent.LOAD_ERROR, String.valueOf(type)));
	}

	/** The listener for one ad: its load, error and clicks. */
	AdListener listenerFor(final T ad) {
		return new AdListener() {
			@Override
			public void onError(Ad a, AdError adError) {
				onAdError(adError);
				notifyFailure("network_failure", adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad a) {
				notifySuccess("network_success", getAdResult(), wrapAdList(Collections.singletonList(ad)));
			}

			@Override
			public void onAdClicked(Ad a) {
				BaseAdResult<T> result = resultOf(ad);
				if (result != null) result.onAdClick(0);
			}
		};
	}
}
