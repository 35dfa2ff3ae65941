package com.library.ad.core;

/**
 * What an ad view reports about itself: it came on screen, or it was clicked.
 */
public interface AdPositionListener {
	void onAdVisible(int position);

	void onAdClick(int position);
}
