package com.ixtetec.xp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One campaign (app promotion) as the server sends it and campaign_table stores it. The JSON keys
 * are the field names; click/show/enabled/display/install are local state.
 */
public class CampaignItem implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;
	private String campaignId;
	private String pkgName;
	private String pkgVersion;
	private int campaignType;
	private int realCampaignType;
	private String logoURL;
	private String downloadURL;
	private String contentURL;
	private String appName;
	private String appDescription;
	private int promotion;
	private String title;
	private String subTitle;
	private int isOld;
	private long clickTime;
	private int order;
	private int promotionPriority;
	private String promotionPic;
	private String impressionUrl;
	private String expandParameter;
	private String promotionId;
	private int promotionTime = -1;
	private String appAlias;
	private String placementName;
	private String buttonWord;
	private String screenPic;
	private String placementId;
	private long expiredAt = Long.MAX_VALUE;
	private String media;
	private int click;
	private int show;
	private boolean enabled = true;
	private boolean display;
	private boolean install;

	public CampaignItem() {
	}

	public CampaignItem(JSONObject json) {
		campaignId = json.optString("campaignId", null);
		pkgName = json.optString("pkgName", null);
		pkgVersion = json.optString("pkgVersion", null);
		campaignType = json.optInt("campaignType", campaignType);
		realCampaignType = json.optInt("realCampaignType", realCampaignType);
		logoURL = json.optString("logoURL", null);
		downloadURL = json.optString("downloadURL", null);
		contentURL = json.optString("contentURL", null);
		appName = json.optString("appName", null);
		appDescription = json.optString("appDescription", null);
		promotion = json.optInt("promotion", promotion);
		title = json.optString("title", null);
		subTitle = json.optString("subTitle", null);
		isOld = json.optInt("isOld", isOld);
		clickTime = json.optLong("clickTime", clickTime);
		order = json.optInt("order", order);
		promotionPriority = json.optInt("promotionPriority", promotionPriority);
		promotionPic = json.optString("promotionPic", null);
		impressionUrl = json.optString("impressionUrl", null);
		expandParameter = json.optString("expandParameter", null);
		promotionId = json.optString("promotionId", null);
		promotionTime = json.optInt("promotionTime", promotionTime);
		appAlias = json.optString("appAlias", null);
		placementName = json.optString("placementName", null);
		buttonWord = json.optString("buttonWord", null);
		screenPic = json.optString("screenPic", null);
		placementId = json.optString("placementId", null);
		expiredAt = json.optLong("expiredAt", expiredAt);
		media = json.optString("media", null);
		enabled = !"DISABLE".equals(json.optString("status"));
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgVersion() {
		return pkgVersion;
	}

	public void setPkgVersion(String pkgVersion) {
		this.pkgVersion = pkgVersion;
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

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getContentURL() {
		return contentURL;
	}

	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	public int getPromotion() {
		return promotion;
	}

	public void setPromotion(int promotion) {
		this.promotion = promotion;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getIsOld() {
		return isOld;
	}

	public void setIsOld(int isOld) {
		this.isOld = isOld;
	}

	public long getClickTime() {
		return clickTime;
	}

	public void setClickTime(long clickTime) {
		this.clickTime = clickTime;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getPromotionPriority() {
		return promotionPriority;
	}

	public void setPromotionPriority(int promotionPriority) {
		this.promotionPriority = promotionPriority;
	}

	public String getPromotionPic() {
		return promotionPic;
	}

	public void setPromotionPic(String promotionPic) {
		this.promotionPic = promotionPic;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getExpandParameter() {
		return expandParameter;
	}

	public void setExpandParameter(String expandParameter) {
		this.expandParameter = expandParameter;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public int getPromotionTime() {
		return promotionTime;
	}

	public void setPromotionTime(int promotionTime) {
		this.promotionTime = promotionTime;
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

	public String getButtonWord() {
		return buttonWord;
	}

	public void setButtonWord(String buttonWord) {
		this.buttonWord = buttonWord;
	}

	public String getScreenPic() {
		return screenPic;
	}

	public void setScreenPic(String screenPic) {
		this.screenPic = screenPic;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public long getExpiredAt() {
		return expiredAt;
	}

	public void setExpiredAt(long expiredAt) {
		this.expiredAt = expiredAt;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getPackageName() {
		return pkgName;
	}

	public int isClick() {
		return click;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public int isShow() {
		return show;
	}

	public void setShow(int show) {
		this.show = show;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public boolean isInstall() {
		return install;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<CampaignItem> CREATOR = new Parcelable.Creator<CampaignItem>() {
		@Override
		public CampaignItem createFromParcel(Parcel source) {
			return (CampaignItem) source.readSerializable();
		}

		@Override
		public CampaignItem[] newArray(int size) {
			return new CampaignItem[size];
		}
	};
}
