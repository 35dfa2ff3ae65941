package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.AdInfo;
import com.library.ad.data.bean.AdBean;
import com.library.ad.strategy.AdPlace;

/**
 * The ad place of one DU placement id: its "DU" units load DU native ads, its other units
 * (the AdMob ones) take the library's standard requests.
 */
public class DuAdmobPlace implements AdPlace {
	private final int pid;

	public DuAdmobPlace(int pid) {
		this.pid = pid;
	}

	@Override
	public String getPlaceId() {
		return String.valueOf(pid);
	}

	@Override
	public AbstractAdRequest<?> createRequest(AdBean bean) {
		return "DU".equals(bean.getSource()) ? new DuNativeRequest(bean.getUnitId()) : null;
	}

	@Override
	public View createAdView(Context context, AdInfo info) {
		return null;
	}

	/**
	 * Loads one DU native ad; the unit id is the DU placement id.
	 */
	private static class DuNativeRequest extends AbstractAdRequest<DuNativeAd> {
		DuNativeRequest(String unitId) {
			super("DU", AdBean.TYPE_NATIVE, unitId);
		}

		@Override
		protected boolean performLoad(int adNum) {
			int duPid;
			try {
				duPid = Integer.parseInt(getUnitId());
			} catch (NumberFormatException e) {
				return false;
			}
			final DuNativeAd ad = new DuNativeAd(AdEnvironment.getContext(), duPid);
			ad.setMobulaAdListener(new DuAdListener() {
				@Override
				public void onError(DuNativeAd nativeAd, AdError error) {
					notifyFailure("network_failure", error.getErrorMessage());
				}

				@Override
				public void onAdLoaded(DuNativeAd nativeAd) {
					notifySuccess("network_success", getAdResult(), wrapAds(new DuNativeAd[]{nativeAd}));
				}

				@Override
				public void onClick(DuNativeAd nativeAd) {
					if (resultOf(nativeAd) != null) resultOf(nativeAd).onAdClick(0);
				}
			});
			ad.load();
			return true;
		}
	}
}
