package com.ixtetec.xp.model;

/**
 * One stored click (click_table): the install of packageName is later matched against it.
 */
public class ClickInfo {
	private String packageName;
	private String campaignId;
	private int campaignType;
	private int realCampaignType;
	private long clickTime;
	private String appName;
	private String impressionUrl;
	private String appAlias;
	private String placementName;
	private String placementId;
	private String expandParameter;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public int getCampaignType() {
		return campaignType;
	}

	public void setCampaignType(int campaignType) {
		this.campaignType = campaignType;
	}

	public int getRealCampaignType() {
		return realCampaignType;
	}

	public void setRealCampaignType(int realCampaignType) {
		this.realCampaignType = realCampaignType;
	}

	public long getClickTime() {
		return clickTime;
	}

	public void setClickTime(long clickTime) {
		this.clickTime = clickTime;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getAppAlias() {
		return appAlias;
	}

	public void setAppAlias(String appAlias) {
		this.appAlias = appAlias;
	}

	public String getPlacementName() {
		return placementName;
	}

	public void setPlacementName(String placementName) {
		this.placementName = placementName;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public String getExpandParameter() {
		return expandParameter;
	}

	public void setExpandParameter(String expandParameter) {
		this.expandParameter = expandParameter;
	}
}
