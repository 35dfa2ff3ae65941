package com.ixtetec.xp.model;

/**
 * A show or click of a custom campaign reported by the host app.
 */
public class Event {
	public String campaignId;
	public String appName;
	public String placeId;
	public String packageName;
}
