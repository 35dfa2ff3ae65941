// Stand-in for Google Mobile Ads (gms, destroy() releases the ad): holds a native ad's asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
	private View headline, image, body, callToAction, icon, logo, price, starRating, store, advertiser;
	private NativeAd ad;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNativeAd(NativeAd ad) {
		this.ad = ad;
		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {
				if (NativeAdView.this.ad != null) NativeAdView.this.ad.performClick();
			}
		};
		for (View v : new View[]{headline, image, body, callToAction, icon, logo, advertiser}) {
			if (v != null) v.setOnClickListener(click);
		}
	}

	public void destroy() {
		ad = null;
	}

	public View getHeadlineView() { return headline; }
	public void setHeadlineView(View v) { headline = v; }
	public View getImageView() { return image; }
	public void setImageView(View v) { image = v; }
	public View getBodyView() { return body; }
	public void setBodyView(View v) { body = v; }
	public View getCallToActionView() { return callToAction; }
	public void setCallToActionView(View v) { callToAction = v; }
	public View getIconView() { return icon; }
	public void setIconView(View v) { icon = v; }
	public View getLogoView() { return logo; }
	public void setLogoView(View v) { logo = v; }
	public View getPriceView() { return price; }
	public void setPriceView(View v) { price = v; }
	public View getStarRatingView() { return starRating; }
	public void setStarRatingView(View v) { starRating = v; }
	public View getStoreView() { return store; }
	public void setStoreView(View v) { store = v; }
	public View getAdvertiserView() { return advertiser; }
	public void setAdvertiserView(View v) { advertiser = v; }
}
