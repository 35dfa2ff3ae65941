// Stand-in for the Kika/Xinmei ad SDK: its listeners.
package com.xinmei.adsdk.nativeads;

import java.util.List;

public interface NativeAdListener {
	interface RequestAdListener {
		void onSuccess(NativeAd ad);

		void onFailure(String oid, int errorCode);
	}

	interface RequestAdListListener {
		void onSuccess(List<NativeAd> ads);

		void onFailure(String oid, int errorCode);
	}

	interface NativeAdClickedListener {
		void onAdClicked(String url);

		void onAdOpened(String url);
	}
}
