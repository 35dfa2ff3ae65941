// Stand-in for Google Mobile Ads (gms): the app-install native ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends f {
	public NativeAppInstallAd(String unitId, AdListener listener) {
		super(unitId, listener);
	}

	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}
}
