// Stand-in for Google Mobile Ads (gms): the content native ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends h {
	public NativeContentAd(String unitId, AdListener listener) {
		super(unitId, listener);
	}

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
