package com.library.ad.util;

import android.content.Context;

import com.ixtetec.xp.NativeSdk;
import com.ixtetec.xp.model.NativeAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shares one XP native-ad request among the XP requests waiting: each registered callback hears
 * the answer and picks its own placement from it.
 */
public final class XpRequestHelper {
	private static final CopyOnWriteArrayList<NativeSdk.AdsCallback> callbacks = new CopyOnWriteArrayList<NativeSdk.AdsCallback>();

	private XpRequestHelper() {
	}

	public static void addCallback(NativeSdk.AdsCallback callback) {
		callbacks.addIfAbsent(callback);
	}

	public static void removeCallback(NativeSdk.AdsCallback callback) {
		callbacks.remove(callback);
	}

	public static void requestAds(Context context, String[] placements) {
		NativeSdk.requestNativeAd(context, placements, new NativeSdk.AdsCallback() {
			@Override
			public void onSuccess(Map<String, List<NativeAd>> categoryAds) {
				for (NativeSdk.AdsCallback c : callbacks) {
					c.onSuccess(categoryAds);
				}
			}

			@Override
			public void onFailure() {
				for (NativeSdk.AdsCallback c : callbacks) {
					c.onFailure();
				}
			}
		}, true);
	}
}
