package com.library.ad.strategy.request.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.BaseAdResult;
import com.library.ad.data.bean.AdBean;

/**
 * Loads one Facebook native ad for a placement.
 */
public class FacebookNativeAdBaseRequest extends AbstractAdRequest<NativeAd> {

	public FacebookNativeAdBaseRequest(String placementId) {
		super("FB", AdBean.TYPE_NATIVE, placementId);
	}

	protected void onAdError(AdError adError) {
		FacebookErrors.report(getAdInfo(), adError);
	}

	@Override
	protected boolean performLoad(int adNum) {
		final NativeAd nativeAd = new NativeAd(AdEnvironment.getContext(), getUnitId());
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				onAdError(adError);
				notifyFailure("network_failure", adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				notifySuccess("network_success", getAdResult(), wrapAds(new NativeAd[]{nativeAd}));
			}

			@Override
			public void onAdClicked(Ad ad) {
				BaseAdResult<NativeAd> result = resultOf(nativeAd);
				if (result != null) result.onAdClick(0);
			}
		});
		nativeAd.loadAd();
		return true;
	}
}
