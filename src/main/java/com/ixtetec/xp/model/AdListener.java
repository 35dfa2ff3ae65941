package com.ixtetec.xp.model;

public interface AdListener {

	void onAdClicked(NativeAd nativeAd);
}
