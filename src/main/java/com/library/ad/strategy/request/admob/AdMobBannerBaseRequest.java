package com.library.ad.strategy.request.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.BaseAdResult;
import com.library.ad.data.bean.AdBean;

/**
 * Loads an AdMob banner of the set size (BANNER unless changed); the banner is its own view.
 */
public class AdMobBannerBaseRequest extends AbstractAdRequest<AdView> {
	private AdSize adSize = AdSize.BANNER;

	public AdMobBannerBaseRequest(String unitId) {
		super("AM", AdBean.TYPE_BANNER, unitId);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	protected void onErrorCode(int errorCode) {
		AdMobErrors.report(getAdInfo(), errorCode);
	}

	@Override
	protected boolean performLoad(int adNum) {
		final AdView adView = new AdView(AdEnvironment.getContext());
		adView.setAdSize(adSize);
		adView.setAdUnitId(getUnitId());
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				notifySuccess("network_success", getAdResult(), wrapAds(new AdView[]{adView}));
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				onErrorCode(errorCode);
				notifyFailure("network_failure", "admob error " + errorCode);
			}

			@Override
			public void onAdClicked() {
				BaseAdResult<AdView> result = resultOf(adView);
				if (result != null) result.onAdClick(0);
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
		return true;
	}
}
