package com.library.caller.ad;

import android.content.Context;
import android.view.View;

import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.AdInfo;
import com.library.ad.data.bean.AdBean;
import com.library.ad.strategy.AdPlace;
import com.library.caller.CallerConfig;
import com.library.caller.ad.Admob.CallerAdmobBannerRequest;
import com.library.caller.ad.Admob.CallerAdmobInterstitialRequest;
import com.library.caller.ad.Admob.CallerAdmobNativeAdRequest;
import com.library.caller.ad.fb.CallerFacebookBannerRequest;
import com.library.caller.ad.fb.CallerFacebookInterstitialRequest;
import com.library.caller.ad.fb.CallerFacebookNativeRequest;

/**
 * The caller screen's ad place: its Facebook and AdMob units use the caller requests, which add
 * the caller screen's fill and error events.
 */
public class CallerAdPlace implements AdPlace {

	@Override
	public String getPlaceId() {
		return CallerConfig.AD_POSITION;
	}

	@Override
	public AbstractAdRequest<?> createRequest(AdBean bean) {
		String unit = bean.getUnitId();
		boolean banner = bean.getAdType() == AdBean.TYPE_BANNER, interstitial = bean.getAdType() == AdBean.TYPE_INTERSTITIAL;
		if ("FB".equals(bean.getSource())) {
			return banner ? new CallerFacebookBannerRequest(unit) : interstitial ? new CallerFacebookInterstitialRequest(unit) : new CallerFacebookNativeRequest(unit);
		}
		if ("AM".equals(bean.getSource())) {
			return banner ? new CallerAdmobBannerRequest(unit) : interstitial ? new CallerAdmobInterstitialRequest(unit) : new CallerAdmobNativeAdRequest(unit);
		}
		return null;
	}

	@Override
	public View createAdView(Context context, AdInfo info) {
		return null;
	}
}
