package com.library.ad.core;

import android.view.View;
import android.view.ViewGroup;

import com.library.ad.event.AdEvent;
import com.library.ad.event.AdEventDispatcher;

import java.util.List;

/**
 * One loaded ad of a request. It binds itself into a container and turns what its view reports
 * into ad events for the listener.
 */
public class BaseAdResult<T> implements AdPositionListener {
	private final AbstractAdRequest<T> request;
	private final T adData;
	private boolean requested;
	private AdEventListener eventListener;

	public BaseAdResult(AbstractAdRequest<T> request, T adData) {
		this.request = request;
		this.adData = adData;
	}

	public AdInfo getAdInfo() {
		return request.getAdInfo();
	}

	public T getAdData() {
		return adData;
	}

	public boolean isRequested() {
		return requested;
	}

	public void setRequested(boolean requested) {
		this.requested = requested;
	}

	/**
	 * Replaces the container's content with this ad's view, made by the request.
	 */
	@SuppressWarnings("unchecked")
	public BindViewCode bindView(ViewGroup container, int position, AdEventListener listener) {
		eventListener = listener;
		View view;
		try {
			view = request.createAdView(container.getContext(), adData);
		} catch (RuntimeException e) {
			return BindViewCode.BIND_ERROR;
		}
		if (view == null) {
			return request.showWithoutView(adData, this) ? BindViewCode.SUCCESS : BindViewCode.NO_VIEW;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.removeAllViews();
		container.addView(view);
		if (view instanceof BaseAdView) {
			((BaseAdView<T>) view).setPosition(position);
			((BaseAdView<T>) view).bind(adData, this);
		} else if (view instanceof AbstractAdView) {
			((AbstractAdView<T>) view).bindData(adData, getAdInfo().getPlaceId(), position, this);
		} else {
			onAdVisible(position);
		}
		return BindViewCode.SUCCESS;
	}

	@Override
	public void onAdVisible(int position) {
		AdEventDispatcher.dispatch(new AdEvent(getAdInfo(), AdEvent.SHOW, String.valueOf(position)));
		if (eventListener != null) eventListener.onShow(getAdInfo(), position);
	}

	@Override
	public void onAdClick(int position) {
		AdEventDispatcher.dispatch(new AdEvent(getAdInfo(), AdEvent.CLICK, String.valueOf(position)));
		if (eventListener != null) eventListener.onClick(getAdInfo(), position);
	}

	public void onAdClose(int position) {
		if (eventListener != null) eventListener.onClose(getAdInfo(), position);
	}

	public enum BindViewCode {
		SUCCESS, NO_VIEW, BIND_ERROR
	}

	public interface ResultListener {
		void onError(int errorType, AdInfo info);

		void onBindResult(AdInfo info, BindViewCode code);

		/** Returns true when the listener shows the results itself. */
		boolean onIntercept(AdInfo info, List results);
	}
}
