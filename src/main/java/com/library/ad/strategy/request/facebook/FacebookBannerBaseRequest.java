package com.library.ad.strategy.request.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.BaseAdResult;
import com.library.ad.data.bean.AdBean;

/**
 * Loads a Facebook banner; the loaded banner is itself the view that shows it.
 */
public class FacebookBannerBaseRequest extends AbstractAdRequest<AdView> {

	public FacebookBannerBaseRequest(String placementId) {
		super("FB", AdBean.TYPE_BANNER, placementId);
	}

	protected void onAdError(AdError adError) {
		FacebookErrors.report(getAdInfo(), adError);
	}

	@Override
	protected boolean performLoad(int adNum) {
		final AdView adView = new AdView(AdEnvironment.getContext(), getUnitId(), AdSize.BANNER_HEIGHT_50);
		adView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				onAdError(adError);
				notifyFailure("network_failure", adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				notifySuccess("network_success", getAdResult(), wrapAds(new AdView[]{adView}));
			}

			@Override
			public void onAdClicked(Ad ad) {
				BaseAdResult<AdView> result = resultOf(adView);
				if (result != null) result.onAdClick(0);
			}
		});
		adView.loadAd();
		return true;
	}
}
