// Stand-in for Google Mobile Ads (gms): the unified native ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd extends NativeAd {
	public UnifiedNativeAd(String unitId, AdListener listener) {
		super(unitId, listener);
	}

	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
	}
}
