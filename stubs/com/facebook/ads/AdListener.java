// Stand-in for the Facebook Audience Network SDK: the listener every ad format reports to.
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);

	default void onLoggingImpression(Ad ad) {
	}
}
