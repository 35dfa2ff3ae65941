package com.library.ad.strategy.request.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.BaseAdResult;
import com.library.ad.data.bean.AdBean;

/**
 * Loads an AdMob interstitial; showing it needs no view.
 */
public class AdMobInterstitialAdBaseRequest extends AbstractAdRequest<InterstitialAd> {

	public AdMobInterstitialAdBaseRequest(String unitId) {
		super("AM", AdBean.TYPE_INTERSTITIAL, unitId);
	}

	protected void onErrorCode(int errorCode) {
		AdMobErrors.report(getAdInfo(), errorCode);
	}

	@Override
	protected boolean performLoad(int adNum) {
		final InterstitialAd interstitialAd = new InterstitialAd(AdEnvironment.getContext());
		interstitialAd.setAdUnitId(getUnitId());
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				notifySuccess("network_success", getAdResult(), wrapAds(new InterstitialAd[]{interstitialAd}));
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				onErrorCode(errorCode);
				notifyFailure("network_failure", "admob error " + errorCode);
			}

			@Override
			public void onAdClicked() {
				BaseAdResult<InterstitialAd> result = resultOf(interstitialAd);
				if (result != null) result.onAdClick(0);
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
