package com.library.ad.strategy.request.admob;

import android.util.Pair;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.core.BaseAdResult;
import com.library.ad.data.bean.AdBean;

/**
 * Loads an AdMob app-install or content native ad; the result pairs them, the missing one null.
 */
public class AdMobNativeBaseRequest extends AbstractAdRequest<Pair<NativeAppInstallAd, NativeContentAd>> {
	private Pair<NativeAppInstallAd, NativeContentAd> loaded;

	public AdMobNativeBaseRequest(String unitId) {
		super("AM", AdBean.TYPE_NATIVE, unitId);
	}

	protected void onErrorCode(int errorCode) {
		AdMobErrors.report(getAdInfo(), errorCode);
	}

	@SuppressWarnings("unchecked")
	private void deliver(Pair<NativeAppInstallAd, NativeContentAd> pair) {
		loaded = pair;
		notifySuccess("network_success", getAdResult(), wrapAds(new Pair[]{pair}));
	}

	@Override
	protected boolean performLoad(int adNum) {
		new AdLoader.Builder(AdEnvironment.getContext(), getUnitId())
				.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					@Override
					public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
						deliver(new Pair<NativeAppInstallAd, NativeContentAd>(ad, null));
					}
				})
				.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
					@Override
					public void onContentAdLoaded(NativeContentAd ad) {
						deliver(new Pair<NativeAppInstallAd, NativeContentAd>(null, ad));
					}
				})
				.withAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						onErrorCode(errorCode);
						notifyFailure("network_failure", "admob error " + errorCode);
					}

					@Override
					public void onAdClicked() {
						BaseAdResult<Pair<NativeAppInstallAd, NativeContentAd>> result = resultOf(loaded);
						if (result != null) result.onAdClick(0);
					}
				})
				.build()
				.loadAd(new AdRequest.Builder().build());
		return true;
	}
}
