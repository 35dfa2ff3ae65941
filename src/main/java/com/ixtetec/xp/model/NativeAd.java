package com.ixtetec.xp.model;

import android.text.TextUtils;

/**
 * A native ad made from a campaign of type 5, as handed to the host app.
 */
public class NativeAd {

	private final CampaignItem campaignItem;
	private AdListener adListener;
	/**
	 * Set once the show event has been recorded for this ad.
	 */
	public boolean displayed;

	public NativeAd(CampaignItem campaignItem) {
		this.campaignItem = campaignItem;
	}

	public CampaignItem campaign() {
		return campaignItem;
	}

	public String getTitle() {
		return campaignItem.getTitle();
	}

	public String getAppDescription() {
		return campaignItem.getAppDescription();
	}

	public String getButtonWord() {
		return campaignItem.getButtonWord();
	}

	public String getPlacementId() {
		return campaignItem.getPlacementId();
	}

	public String getDownloadURL() {
		return campaignItem.getDownloadURL();
	}

	public void setDownloadURL(String downloadURL) {
		campaignItem.setDownloadURL(downloadURL);
	}

	public Image getLogoImage() {
		return TextUtils.isEmpty(campaignItem.getLogoURL()) ? null : new Image(campaignItem.getLogoURL(), 60, 60);
	}

	public Image getPromotionPicImage() {
		return TextUtils.isEmpty(campaignItem.getPromotionPic()) ? null
				: new Image(campaignItem.getPromotionPic(), 1200, 628);
	}

	public String getScreenPicture() {
		return campaignItem.getScreenPic();
	}

	/**
	 * @return the URL of the popup's video, or null when the ad has none
	 */
	public String getPopupVideo() {
		return TextUtils.isEmpty(campaignItem.getMedia()) ? null : campaignItem.getMedia();
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	@Override
	public String toString() {
		return campaignItem.getPlacementId() + "/" + campaignItem.getCampaignId() + " " + getTitle();
	}

	public static class Image {
		private final String url;
		private final int width;
		private final int height;

		public Image(String url, int width, int height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
