package com.library.ad.strategy.request.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.BaseAdResult;
import com.library.ad.data.bean.AdBean;

/**
 * Loads an AdMob unified native ad.
 */
public class AdMobUnifiedNativeBaseRequest extends AbstractAdRequest<UnifiedNativeAd> {
	private UnifiedNativeAd loaded;

	public AdMobUnifiedNativeBaseRequest(String unitId) {
		super("AM", AdBean.TYPE_NATIVE, unitId);
	}

	protected void onErrorCode(int errorCode) {
		AdMobErrors.report(getAdInfo(), errorCode);
	}

	@Override
	protected boolean performLoad(int adNum) {
		new AdLoader.Builder(AdEnvironment.getContext(), getUnitId())
				.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
					@Override
					public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
						loaded = ad;
						notifySuccess("network_success", getAdResult(), wrapAds(new UnifiedNativeAd[]{ad}));
					}
				})
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						onErrorCode(errorCode);
						notifyFailure("network_failure", "admob error " + errorCode);
					}

					@Override
					public void onAdClicked() {
						BaseAdResult<UnifiedNativeAd> result = resultOf(loaded);
						if (result != null) result.onAdClick(0);
					}
				})
				.build()
				.loadAd(new AdRequest.Builder().build());
		return true;
	}
}
