package com.library.ad.strategy.request.admob;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.library.ad.AdEnvironment;
import com.library.ad.data.bean.AdBean;

/**
 * Loads an AdMob unified native ad.
 */
public class AdMobUnifiedNativeBaseRequest extends AdMobBaseRequest<UnifiedNativeAd> {

	public AdMobUnifiedNativeBaseRequest(String unitId) {
		super(AdBean.TYPE_NATIVE, unitId);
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
				.withAdListener(lastLoadedListener())
				.build()
				.loadAd(new AdRequest.Builder().build());
		return true;
	}
}
