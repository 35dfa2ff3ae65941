package com.jallaren.cm.ad.nq;

public interface AdClickListener {
	void onAdClicked(AdType type);
}
