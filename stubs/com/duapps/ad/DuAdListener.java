// Stand-in for the DU (Baidu) ad SDK: the native ad listener.
package com.duapps.ad;

public interface DuAdListener {
	void onError(DuNativeAd ad, AdError error);

	void onAdLoaded(DuNativeAd ad);

	void onClick(DuNativeAd ad);
}
