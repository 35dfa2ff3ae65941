package com.library.ad.strategy.request.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.BaseAdResult;
import com.library.ad.event.AdErrorType;
import com.library.ad.event.AdEvent;
import com.library.ad.event.AdEventDispatcher;

/**
 * An AdMob request: reports error codes as the library's error type and clicks to the ad's result.
 */
abstract class AdMobBaseRequest<T> extends AbstractAdRequest<T> {
	/** The native ad loaded last; its result takes the native loaders' clicks. */
	T loaded;

	AdMobBaseRequest(int adType, String unitId) {
		super("AM", adType, unitId);
	}

	protected void onErrorCode(int errorCode) {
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
		AdEventDispatcher.dispatch(new AdEvent(getAdInfo(), AdEvent.LOAD_ERROR, String.valueOf(type)));
	}

	/** Fails the request on a load error; a click goes to the result that holds ad(). */
	class Listener extends AdListener {
		private final Object ad;

		Listener(Object ad) {
			this.ad = ad;
		}

		Object ad() {
			return ad;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			onErrorCode(errorCode);
			notifyFailure("network_failure", "admob error " + errorCode);
		}

		@Override
		public void onAdClicked() {
			BaseAdResult<T> result = resultOf(ad());
			if (result != null) result.onAdClick(0);
		}
	}

	Listener lastLoadedListener() {
		return new Listener(null) {
			@Override
			Object ad() {
				return loaded;
			}
		};
	}
}
