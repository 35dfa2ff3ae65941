package com.library.ad.strategy.request.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.BaseAdResult;
import com.library.ad.data.bean.AdBean;

/**
 * Loads a Facebook interstitial; showing it needs no view.
 */
public class FacebookInterstitialBaseRequest extends AbstractAdRequest<Ad> {

	public FacebookInterstitialBaseRequest(String placementId) {
		super("FB", AdBean.TYPE_INTERSTITIAL, placementId);
	}

	protected void onAdError(AdError adError) {
		FacebookErrors.report(getAdInfo(), adError);
	}

	@Override
	protected boolean performLoad(int adNum) {
		final InterstitialAd interstitialAd = new InterstitialAd(AdEnvironment.getContext(), getUnitId());
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				onAdError(adError);
				notifyFailure("network_failure", adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				notifySuccess("network_success", getAdResult(), wrapAds(new Ad[]{interstitialAd}));
			}

			@Override
			public void onAdClicked(Ad ad) {
				BaseAdResult<Ad> result = resultOf(interstitialAd);
				if (result != null) result.onAdClick(0);
			}
		});
		interstitialAd.loadAd();
		return true;
	}

	@Override
	protected boolean showWithoutView(Ad ad, BaseAdResult<Ad> result) {
		if (ad instanceof InterstitialAd && ((InterstitialAd) ad).show()) {
			result.onAdVisible(0);
			return true;
		}
		return false;
	}
}
