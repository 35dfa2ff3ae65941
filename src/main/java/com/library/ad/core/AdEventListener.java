package com.library.ad.core;

/**
 * Ad events of a shown ad; the int is the ad's position in its container.
 */
public interface AdEventListener {
	void onClick(AdInfo info, int position);

	void onShow(AdInfo info, int position);

	void onClose(AdInfo info, int position);
}
