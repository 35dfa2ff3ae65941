// Stand-in for the AdColony SDK: configure once per zone set, then request ads for a configured zone.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdColony {
	private static final Set<String> zones = new HashSet<String>();

	public static boolean configure(Context context, String appId, String... zoneIds) {
		if (context == null || appId == null || appId.isEmpty()) return false;
		for (String z : zoneIds) zones.add(z);
		return true;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener l) {
		post(new Runnable() {
			public void run() {
				if (zones.contains(zoneId)) l.onRequestFilled(new AdColonyInterstitial(zoneId, l));
				else l.onRequestNotFilled(new AdColonyZone(zoneId));
			}
		});
		return true;
	}

	public static boolean requestAdView(final String zoneId, final AdColonyAdViewListener l, final AdColonyAdSize size) {
		post(new Runnable() {
			public void run() {
				if (zones.contains(zoneId)) l.onRequestFilled(new AdColonyAdView(zoneId));
				else l.onRequestNotFilled(new AdColonyZone(zoneId));
			}
		});
		return true;
	}
}
