/*
 * Pairs a campaign id with a package name; SdkReceiver compares the package name with the host
 * app, looks up the campaign by id, then replaces the pair with an empty instance.
 */
package com.nq.sdk.xp.model;

import java.io.Serializable;

/**
 * Campaign id and package name saved for install tracking.
 */
public class ClickInfo implements Serializable {

	private String campaignId;

	private String packageName;

	public ClickInfo() {
	}

	public ClickInfo(String campaignId, String packageName) {
		this.campaignId = campaignId;
		this.packageName = packageName;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
