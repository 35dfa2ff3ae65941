package com.library.ad.strategy;

import android.content.Context;
import android.view.View;

import com.library.ad.AdConfig;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.AdInfo;
import com.library.ad.data.bean.AdBean;
import com.library.ad.data.bean.PlaceConfig;
import com.library.ad.strategy.request.adcolony.AdInterstitialRequest;
import com.library.ad.strategy.request.adcolony.AdcolonyBannerRequest;
import com.library.ad.strategy.request.admob.AdMobBannerBaseRequest;
import com.library.ad.strategy.request.admob.AdMobInterstitialAdBaseRequest;
import com.library.ad.strategy.request.admob.AdMobNativeBaseRequest;
import com.library.ad.strategy.request.facebook.FacebookBannerBaseRequest;
import com.library.ad.strategy.request.facebook.FacebookInterstitialBaseRequest;
import com.library.ad.strategy.request.facebook.FacebookNativeAdBaseRequest;
import com.library.ad.strategy.request.kika.KikaNativeAdBaseRequest;
import com.library.ad.strategy.request.ttad.TTAdSplashRequest;
import com.library.ad.strategy.request.xp.XpNativeBaseRequest;
import com.library.ad.util.AdLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns a switched-on place's configured units into requests, in priority order.
 */
public final class StrategyManager {
	private static final StrategyManager instance = new StrategyManager();
	private final Map<String, AdPlace> places = new ConcurrentHashMap<String, AdPlace>();

	private StrategyManager() {
	}

	public static StrategyManager get() {
		return instance;
	}

	public void register(AdPlace place) {
		places.put(place.getPlaceId(), place);
	}

	public AdPlace getPlace(String placeId) {
		return placeId == null ? null : places.get(placeId);
	}

	public List<AbstractAdRequest<?>> createRequests(String placeId) {
		List<AbstractAdRequest<?>> requests = new ArrayList<AbstractAdRequest<?>>();
		PlaceConfig config = AdConfig.getInstance().getConfig(placeId);
		if (config == null || !config.isEnabled()) {
			return requests;
		}
		List<AdBean> beans = new ArrayList<AdBean>(config.getAdList());
		Collections.sort(beans, new Comparator<AdBean>() {
			@Override
			public int compare(AdBean a, AdBean b) {
				return a.getPriority() - b.getPriority();
			}
		});
		AdPlace place = getPlace(placeId);
		for (AdBean bean : beans) {
			AbstractAdRequest<?> request = place == null ? null : place.createRequest(bean);
			if (request == null) {
				request = standardRequest(bean);
			}
			if (request == null) {
				AdLogger.log("no request for " + bean);
				continue;
			}
			request.getAdInfo().setAdType(bean.getAdType());
			request.getAdInfo().setPlaceId(placeId);
			requests.add(request);
		}
		return requests;
	}

	private AbstractAdRequest<?> standardRequest(AdBean bean) {
		String unit = bean.getUnitId();
		boolean banner = bean.getAdType() == AdBean.TYPE_BANNER, interstitial = bean.getAdType() == AdBean.TYPE_INTERSTITIAL;
		switch (bean.getSource()) {
			case "FB":
				return banner ? new FacebookBannerBaseRequest(unit) : interstitial ? new FacebookInterstitialBaseRequest(unit) : new FacebookNativeAdBaseRequest(unit);
			case "AM":
				return banner ? new AdMobBannerBaseRequest(unit) : interstitial ? new AdMobInterstitialAdBaseRequest(unit) : new AdMobNativeBaseRequest(unit);
			case "XM":
				return new KikaNativeAdBaseRequest(unit);
			case "XP":
				return new XpNativeBaseRequest(unit);
			case "ADC":
				return interstitial ? new AdInterstitialRequest(unit) : new AdcolonyBannerRequest(unit);
			case "CSJ":
				return new TTAdSplashRequest(unit);
			default:
				return null;
		}
	}

	public View createAdView(Context context, AdInfo info) {
		AdPlace place = getPlace(info.getPlaceId());
		return place == null ? null : place.createAdView(context, info);
	}
}
