package com.nq.library.ad.manager;

/**
 * What an ad view reports: shown on screen, clicked; the int is its position.
 */
public interface AdEventListener {
	void onAdShown(int position);

	void onAdClicked(int position);
}
