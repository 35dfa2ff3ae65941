package com.library.ad.core;

import android.content.Context;
import android.view.View;

import com.library.ad.event.AdEvent;
import com.library.ad.event.AdEventDispatcher;
import com.library.ad.strategy.StrategyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads ads of one unit from one network. Subclasses start the network request in performLoad and
 * end it with notifySuccess or notifyFailure; "network_success"/"network_failure" are the event ids.
 */
public abstract class AbstractAdRequest<T> {
	private final AdInfo adInfo;
	private AdLoadCallback<T> adResult;
	private DataCacheListener<T> dataCacheListener;
	private final List<BaseAdResult<T>> cache = new ArrayList<BaseAdResult<T>>();

	public AbstractAdRequest(String source, String unitId) {
		this(source, 0, unitId);
	}

	public AbstractAdRequest(String source, int adType, String unitId) {
		adInfo = new AdInfo(source, adType, unitId);
	}

	protected abstract boolean performLoad(int adNum);

	public boolean load(int adNum, AdLoadCallback<T> callback) {
		adResult = callback;
		return performLoad(adNum);
	}

	public String getUnitId() {
		return adInfo.getUnitId();
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public AdLoadCallback<T> getAdResult() {
		return adResult;
	}

	public List<BaseAdResult<T>> getCachedResults() {
		return cache;
	}

	public void dataCacheListener(DataCacheListener<T> listener) {
		dataCacheListener = listener;
	}

	protected void onRequestEvent(String eventId, AdLoadCallback<T> callback) {
		AdEventDispatcher.dispatch(new AdEvent(adInfo, "network_success".equals(eventId) ? AdEvent.REQUEST_SUCCESS : AdEvent.REQUEST_FAILURE, eventId));
	}

	protected void notifySuccess(String eventId, AdLoadCallback<T> callback, List<BaseAdResult<T>> results) {
		if (dataCacheListener != null) {
			List<T> data = new ArrayList<T>();
			for (BaseAdResult<T> r : results) data.add(r.getAdData());
			dataCacheListener.onDataCached(data);
		}
		cache.addAll(results);
		onRequestEvent(eventId, callback);
		if (callback != null) callback.onSuccess(this, results);
	}

	protected void notifyFailure(String eventId, String message) {
		onRequestEvent(eventId, adResult);
		if (adResult != null) adResult.onFailure(this, message);
	}

	protected List<BaseAdResult<T>> wrapAds(T[] ads) {
		return wrapAdList(Arrays.asList(ads));
	}

	protected List<BaseAdResult<T>> wrapAdList(List<T> ads) {
		List<BaseAdResult<T>> list = new ArrayList<BaseAdResult<T>>();
		if (ads != null) {
			for (T ad : ads) {
				if (ad != null) list.add(new BaseAdResult<T>(this, ad));
			}
		}
		return list;
	}

	/**
	 * The view that shows one ad: the ad itself when it is a view, else the one its place makes.
	 */
	protected View createAdView(Context context, T ad) {
		if (ad instanceof View) {
			return (View) ad;
		}
		return StrategyManager.get().createAdView(context, adInfo);
	}

	/** For ads that show without a view (interstitials); false when this request has none. */
	protected boolean showWithoutView(T ad, BaseAdResult<T> result) {
		return false;
	}

	/** The result that holds this ad, for reporting the network's click and close callbacks. */
	protected BaseAdResult<T> resultOf(Object ad) {
		for (BaseAdResult<T> r : cache) {
			if (r.getAdData() == ad) return r;
		}
		return null;
	}

	public void onDestroy() {
		adResult = null;
		dataCacheListener = null;
		cache.clear();
	}

	public interface DataCacheListener<T> {
		void onDataCached(List<T> data);
	}
}
