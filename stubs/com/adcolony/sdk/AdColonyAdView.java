// Stand-in for the AdColony SDK: a filled banner (no view of its own here).
package com.adcolony.sdk;

public class AdColonyAdView {
	private final String zoneId;

	AdColonyAdView(String zoneId) {
		this.zoneId = zoneId;
	}
}
