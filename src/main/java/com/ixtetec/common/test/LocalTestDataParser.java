package com.ixtetec.common.test;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the local test file: each element's text is kept under its tag name, e.g.
 * &lt;test&gt;&lt;appId&gt;..&lt;/appId&gt;&lt;krUrl&gt;..&lt;/krUrl&gt;&lt;/test&gt;.
 */
public class LocalTestDataParser extends DefaultHandler {

	private final Map<String, String> values = new HashMap<String, String>();
	private final StringBuilder text = new StringBuilder();

	public String supportLanguage;
	public String krUrl;
	public String customCampaignUrl;
	public String checkUpgradeUrl;
	public String xpCampaignUrl;
	public String xpCustomUrl;
	public String xpPromotionUrl;
	public String xpRewardUrl;
	public String xpUploadUrl;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		values.put(localName.length() > 0 ? localName : qName, text.toString().trim());
		text.setLength(0);
	}

	@Override
	public void endDocument() {
		supportLanguage = values.get("supportLanguage");
		krUrl = values.get("krUrl");
		customCampaignUrl = values.get("customCampaignUrl");
		checkUpgradeUrl = values.get("checkUpgradeUrl");
		xpCampaignUrl = values.get("xpCampaignUrl");
		xpCustomUrl = values.get("xpCustomUrl");
		xpPromotionUrl = values.get("xpPromotionUrl");
		xpRewardUrl = values.get("xpRewardUrl");
		xpUploadUrl = values.get("xpUploadUrl");
	}

	public String getImsi() {
		return values.get("imsi");
	}

	public String getImei() {
		return values.get("imei");
	}

	public String getAndroidId() {
		return values.get("androidId");
	}

	public String getOsVersion() {
		return values.get("osVersion");
	}

	public String getWifiMacAddr() {
		return values.get("wifiMacAddr");
	}

	public String getAppId() {
		return values.get("appId");
	}

	public String getTrackerId() {
		return values.get("trackerId");
	}

	public String getPlatformId() {
		return values.get("platformId");
	}

	public String getVersionName() {
		return values.get("versionName");
	}
}
