package com.library.ad.strategy.request.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.library.ad.AdEnvironment;
import com.library.ad.data.bean.AdBean;

/**
 * Loads an AdMob banner of the set size (BANNER unless changed); the banner is its own view.
 */
public class AdMobBannerBaseRequest extends AdMobBaseRequest<AdView> {
	private AdSize adSize = AdSize.BANNER;

	public AdMobBannerBaseRequest(String unitId) {
		super(AdBean.TYPE_BANNER, unitId);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	@Override
	protected boolean performLoad(int adNum) {
		final AdView adView = new AdView(AdEnvironment.getContext());
		adView.setAdSize(adSize);
		adView.setAdUnitId(getUnitId());
		adView.setAdListener(new Listener(adView) {
			@Override
			public void onAdLoaded() {
				notifySuccess("network_success", getAdResult(), wrapAds(new AdView[]{adView}));
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
		return true;
	}
}
