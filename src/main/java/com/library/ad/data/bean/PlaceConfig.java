package com.library.ad.data.bean;

import java.util.List;

/**
 * The configuration of one ad place: whether it is on and its units.
 */
public class PlaceConfig {
	private final String placeId;
	private final boolean enabled;
	private final List<AdBean> adList;

	public PlaceConfig(String placeId, boolean enabled, List<AdBean> adList) {
		this.placeId = placeId;
		this.enabled = enabled;
		this.adList = adList;
	}

	public String getPlaceId() {
		return placeId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public List<AdBean> getAdList() {
		return adList;
	}

	@Override
	public String toString() {
		return "PlaceConfig{" + placeId + ", enabled=" + enabled + ", " + adList + "}";
	}
}
