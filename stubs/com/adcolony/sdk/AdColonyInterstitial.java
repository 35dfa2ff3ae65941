// Stand-in for the AdColony SDK: a filled interstitial.
package com.adcolony.sdk;

public class AdColonyInterstitial {
	private final String zoneId;
	private final AdColonyInterstitialListener listener;

	AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
		this.zoneId = zoneId;
		this.listener = listener;
	}
}
