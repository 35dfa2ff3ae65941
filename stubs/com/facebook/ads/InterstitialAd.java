// Stand-in for the Facebook Audience Network SDK: an interstitial that loads and can be shown once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends StandInAd {
	private boolean shown;

	public InterstitialAd(Context context, String placementId) {
		super(placementId);
	}

	public boolean show() {
		if (!loaded || shown) {
			return false;
		}
		shown = true;
		reportImpression();
		return true;
	}
}
