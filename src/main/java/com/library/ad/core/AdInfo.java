package com.library.ad.core;

/**
 * One configured ad unit: the network (source tag), the ad type, the unit id and the place it serves.
 */
public class AdInfo {
	private final String adSource;
	private int adType;
	private final String unitId;
	private String placeId;

	public AdInfo(String adSource, int adType, String unitId) {
		this.adSource = adSource;
		this.adType = adType;
		this.unitId = unitId;
	}

	public String getAdSource() {
		return adSource;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getUnitId() {
		return unitId;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	@Override
	public String toString() {
		return "AdInfo{" + adSource + ", type=" + adType + ", unit=" + unitId + ", place=" + placeId + "}";
	}
}
