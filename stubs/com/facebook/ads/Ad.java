// Stand-in for the Facebook Audience Network SDK: the Ad type shared by its formats.
package com.facebook.ads;

public interface Ad {
	String getPlacementId();

	void loadAd();

	void destroy();
}
