package com.library.ad.strategy.request.facebook;

import com.facebook.ads.NativeAd;
import com.library.ad.AdEnvironment;
import com.library.ad.data.bean.AdBean;

/**
 * Loads one Facebook native ad for a placement.
 */
public class FacebookNativeAdBaseRequest extends FacebookBaseRequest<NativeAd> {

	public FacebookNativeAdBaseRequest(String placementId) {
		super(AdBean.TYPE_NATIVE, placementId);
	}

	@Override
	protected boolean performLoad(int adNum) {
		final NativeAd nativeAd = new NativeAd(AdEnvironment.getContext(), getUnitId());
		nativeAd.setAdListener(listenerFor(nativeAd));
		nativeAd.loadAd();
		return true;
	}
}
