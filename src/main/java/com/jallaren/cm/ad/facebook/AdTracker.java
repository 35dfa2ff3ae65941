package com.jallaren.cm.ad.facebook;

import com.jallaren.statistics.GAEvent;

/**
 * Facebook ad impressions and clicks by layout (0 = More page list, 2 = Lucky/trigger page) and order.
 */
final class AdTracker {
	private AdTracker() {
	}

	private static String page(int layoutType) {
		return layoutType == 2 ? "Lucky Page" : "More Page";
	}

	static void trackImpression(int layoutType, int order) {
		GAEvent.sendGAEvent(null, GAEvent.CATEGORY_AD_SHOW, page(layoutType) + " Facebook Ad Show", order, "Facebook_" + order);
	}

	static void trackClick(int layoutType, int order) {
		GAEvent.sendGAEvent(null, GAEvent.CATEGORY_AD_CLICK, page(layoutType) + " Facebook Ad Click", order, "Facebook_" + order);
	}
}
