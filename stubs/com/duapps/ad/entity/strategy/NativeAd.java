// Stand-in for the DU (Baidu) ad SDK: the network ad a DU native ad was filled from.
package com.duapps.ad.entity.strategy;

public class NativeAd {
	private final Object realData;

	public NativeAd(Object realData) {
		this.realData = realData;
	}

	public Object getRealData() {
		return realData;
	}
}
