package com.library.ad.core;

import java.util.List;

/**
 * A source that can serve ads without the network (house ads), asked when no loaded ad is held.
 */
public interface DefaultAdSource {
	List<BaseAdResult> getDefaultAds(String placeId);
}
