package com.library.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.AdEventListener;
import com.library.ad.core.AdInfo;
import com.library.ad.core.AdLoadCallback;
import com.library.ad.core.AdLoadListener;
import com.library.ad.core.BaseAdResult;
import com.library.ad.core.DefaultAdSource;
import com.library.ad.data.bean.PlaceConfig;
import com.library.ad.event.AdErrorType;
import com.library.ad.strategy.AdPlace;
import com.library.ad.strategy.StrategyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads and shows the ads of one place (position): its units are tried in priority order until
 * one fills; the first loaded ad is shown in the container given to showAds.
 */
public class AdManager {
	private final String position;
	private final AdPlace place;
	private AdLoadListener loadListener;
	private BaseAdResult.ResultListener resultListener;
	private AdEventListener eventListener;
	private final List<BaseAdResult> ads = new ArrayList<BaseAdResult>();
	private List<AbstractAdRequest<?>> pending;
	private AdInfo current;
	private ViewGroup container;
	private boolean loading;

	public AdManager(String position) {
		this.position = position;
		this.place = StrategyManager.get().getPlace(position);
	}

	public static Context getContext() {
		return AdEnvironment.getContext();
	}

	public static boolean isPositionValid(PlaceConfig config, String position) {
		return config != null && config.getPlaceId().equals(position) && config.isEnabled() && !config.getAdList().isEmpty();
	}

	public static boolean isPositionEnabled(String position) {
		PlaceConfig config = AdConfig.getInstance().getConfig(position);
		return config != null && config.isEnabled();
	}

	public String getPosition() {
		return position;
	}

	public void setLoadListener(AdLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public void setResultListener(BaseAdResult.ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setEventListener(AdEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/** The loaded ads; with none loaded, those of the place's default source. */
	public List<BaseAdResult> getAds() {
		List<BaseAdResult> list = new ArrayList<BaseAdResult>(ads);
		if (list.isEmpty() && place instanceof DefaultAdSource) {
			List<BaseAdResult> defaults = ((DefaultAdSource) place).getDefaultAds(position);
			if (defaults != null) list.addAll(defaults);
		}
		return list;
	}

	public void load() {
		container = null;
		startLoad();
	}

	/** Shows a loaded ad that was not shown yet, or loads one and shows it when it arrives. */
	public void showAds(ViewGroup container) {
		this.container = container;
		List<BaseAdResult> fresh = new ArrayList<BaseAdResult>();
		for (BaseAdResult r : ads) {
			if (!r.isRequested()) fresh.add(r);
		}
		if (fresh.isEmpty()) {
			startLoad();
		} else {
			showAds(container, fresh);
		}
	}

	@SuppressWarnings("unchecked")
	public void showAds(ViewGroup container, List<BaseAdResult> results) {
		if (container == null || results == null || results.isEmpty()) {
			return;
		}
		BaseAdResult result = results.get(0);
		if (resultListener != null && resultListener.onIntercept(result.getAdInfo(), results)) {
			return;
		}
		result.setRequested(true);
		BaseAdResult.BindViewCode code = result.bindView(container, 0, eventListener);
		if (resultListener != null) resultListener.onBindResult(result.getAdInfo(), code);
	}

	private void startLoad() {
		if (loading) {
			return;
		}
		loading = true;
		current = new AdInfo(null, 0, null);
		current.setPlaceId(position);
		if (loadListener != null) loadListener.onStart();
		pending = StrategyManager.get().createRequests(position);
		loadNext();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void loadNext() {
		if (pending.isEmpty()) {
			loading = false;
			if (loadListener != null) loadListener.onFailed(current);
			return;
		}
		AbstractAdRequest request = pending.remove(0);
		current = request.getAdInfo();
		boolean started;
		try {
			started = request.load(1, callback);
		} catch (RuntimeException e) {
			started = false;
		}
		if (!started) {
			if (resultListener != null) resultListener.onError(AdErrorType.CONFIG_ERROR, current);
			loadNext();
		}
	}

	@SuppressWarnings("rawtypes")
	private final AdLoadCallback callback = new AdLoadCallback() {
		@Override
		public void onSuccess(AbstractAdRequest request, List results) {
			loading = false;
			pending.clear();
			ads.addAll(results);
			if (loadListener != null) loadListener.onLoaded(request.getAdInfo());
			if (container != null) showAds(container, new ArrayList<BaseAdResult>(results));
		}

		@Override
		public void onFailure(AbstractAdRequest request, String message) {
			if (resultListener != null) resultListener.onError(AdErrorType.OTHER_ERROR, request.getAdInfo());
			loadNext();
		}
	};
}
