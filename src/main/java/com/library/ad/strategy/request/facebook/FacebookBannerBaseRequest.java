package com.library.ad.strategy.request.facebook;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.library.ad.AdEnvironment;
import com.library.ad.data.bean.AdBean;

/**
 * Loads a Facebook banner; the loaded banner is itself the view that shows it.
 */
public class FacebookBannerBaseRequest extends FacebookBaseRequest<AdView> {

	public FacebookBannerBaseRequest(String placementId) {
		super(AdBean.TYPE_BANNER, placementId);
	}

	@Override
	protected boolean performLoad(int adNum) {
		final AdView adView = new AdView(AdEnvironment.getContext(), getUnitId(), AdSize.BANNER_HEIGHT_50);
		adView.setAdListener(listenerFor(adView));
		adView.loadAd();
		return true;
	}
}
