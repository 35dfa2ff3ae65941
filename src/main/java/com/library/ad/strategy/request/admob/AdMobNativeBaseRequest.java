package com.library.ad.strategy.request.admob;

import android.util.Pair;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.library.ad.AdEnvironment;
import com.library.ad.data.bean.AdBean;

/**
 * Loads an AdMob app-install or content native ad; the result pairs them, the missing one null.
 */
public class AdMobNativeBaseRequest extends AdMobBaseRequest<Pair<NativeAppInstallAd, NativeContentAd>> {

	public AdMobNativeBaseRequest(String unitId) {
		super(AdBean.TYPE_NATIVE, unitId);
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
				.withAdListener(lastLoadedListener())
				.build()
				.loadAd(new AdRequest.Builder().build());
		return true;
	}
}
