// Stand-in for Google Mobile Ads (gms): base of the native formats; reports clicks on its asset views.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {
	protected final String unitId;
	private final AdListener listener;

	protected NativeAd(String unitId, AdListener listener) {
		this.unitId = unitId;
		this.listener = listener;
	}

	void performClick() {
		if (listener != null) {
			listener.onAdClicked();
			listener.onAdOpened();
		}
	}
}
