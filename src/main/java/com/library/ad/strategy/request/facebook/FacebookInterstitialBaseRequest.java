package com.library.ad.strategy.request.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.library.ad.AdEnvironment;
import com.library.ad.core.BaseAdResult;
import com.library.ad.data.bean.AdBean;

/**
 * Loads a Facebook interstitial; showing it needs no view.
 */
public class FacebookInterstitialBaseRequest extends FacebookBaseRequest<Ad> {

	public FacebookInterstitialBaseRequest(String placementId) {
		super(AdBean.TYPE_INTERSTITIAL, placementId);
	}

	@Override
	protected boolean performLoad(int adNum) {
		final InterstitialAd interstitialAd = new InterstitialAd(AdEnvironment.getContext(), getUnitId());
		interstitialAd.setAdListener(listenerFor(interstitialAd));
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
