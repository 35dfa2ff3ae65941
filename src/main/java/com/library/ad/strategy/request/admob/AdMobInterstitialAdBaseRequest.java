package com.library.ad.strategy.request.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.library.ad.AdEnvironment;
import com.library.ad.core.BaseAdResult;
import com.library.ad.data.bean.AdBean;

/**
 * Loads an AdMob interstitial; showing it needs no view.
 */
public class AdMobInterstitialAdBaseRequest extends AdMobBaseRequest<InterstitialAd> {

	public AdMobInterstitialAdBaseRequest(String unitId) {
		super(AdBean.TYPE_INTERSTITIAL, unitId);
	}

	@Override
	protected boolean performLoad(int adNum) {
		final InterstitialAd interstitialAd = new InterstitialAd(AdEnvironment.getContext());
		interstitialAd.setAdUnitId(getUnitId());
		interstitialAd.setAdListener(new Listener(interstitialAd) {
			@Override
			public void onAdLoaded() {
				notifySuccess("network_success", getAdResult(), wrapAds(new InterstitialAd[]{interstitialAd}));
			}

			@Override
			public void onAdClosed() {
				BaseAdResult<InterstitialAd> result = resultOf(interstitialAd);
				if (result != null) result.onAdClose(0);
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
		return true;
	}

	@Override
	protected boolean showWithoutView(InterstitialAd ad, BaseAdResult<InterstitialAd> result) {
		if (!ad.isLoaded()) {
			return false;
		}
		ad.show();
		result.onAdVisible(0);
		return true;
	}
}
