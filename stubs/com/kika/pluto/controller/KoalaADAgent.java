// Stand-in for the Kika/Xinmei ad SDK: loads ads and reports clicks on registered views.
package com.kika.pluto.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.xinmei.adsdk.nativeads.ADFactory;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class KoalaADAgent {
	public static final int ERROR_NO_FILL = 1001;
	public static final int ERROR_OID_NULL = 1004;

	private static final Map<NativeAd, View> registered = new IdentityHashMap<NativeAd, View>();

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static int error(ADFactory.ADRequestSetting s) {
		if (s.oid == null || s.oid.isEmpty()) return ERROR_OID_NULL;
		return s.oid.startsWith("nofill") ? ERROR_NO_FILL : 0;
	}

	public static void loadAd(final ADFactory.ADRequestSetting s, final NativeAdListener.RequestAdListener l) {
		post(new Runnable() {
			public void run() {
				int err = error(s);
				if (err != 0) l.onFailure(s.oid, err);
				else l.onSuccess(new NativeAd(s.oid, 0));
			}
		});
	}

	public static void loadAdList(final ADFactory.ADRequestSetting s, final NativeAdListener.RequestAdListListener l) {
		post(new Runnable() {
			public void run() {
				int err = error(s);
				if (err != 0) {
					l.onFailure(s.oid, err);
					return;
				}
				List<NativeAd> ads = new ArrayList<NativeAd>();
				for (int i = 0; i < s.length; i++) ads.add(new NativeAd(s.oid, i));
				l.onSuccess(ads);
			}
		});
	}

	public static void registerNativeAdView(final NativeAd ad, View view, final NativeAdListener.NativeAdClickedListener l) {
		registered.put(ad, view);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (registered.get(ad) == v && l != null) {
					l.onAdClicked("market://details?id=" + ad.getOid());
				}
			}
		});
	}

	public static void unregisterNativeAdView(NativeAd ad) {
		View v = registered.remove(ad);
		if (v != null) v.setOnClickListener(null);
	}
}
