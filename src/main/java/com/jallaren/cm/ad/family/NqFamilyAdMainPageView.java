/*
 * Renders a small ad card that promotes one app from a fixed set, chosen by the package name in
 * the second half of the Pair; the first half is a referrer string. renderAd inflates the layout
 * into this view and builds one ClickListener that holds both strings. It attaches that listener
 * across the inflated tree, fills icon, title and body from per-package lookups, then logs an
 * impression. A click opens the package through AppUtils.openApp with the referrer and logs a
 * click. Both events carry a banner name picked by package and a page label picked by referrer.
 */
package com.jallaren.cm.ad.family;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.ad.core.BaseAdView;
import com.jallaren.cm.util.AppUtils;
import com.jallaren.cm.utils.DebugLog;
import com.jallaren.mm.R;
import com.jallaren.statistics.GAEvent;

public class NqFamilyAdMainPageView extends BaseAdView<Pair<String, String>> {
	/**
	 * Null until the first renderAd; it must be assigned before setClickListener runs, because the
	 * walk hands every child this exact reference.
	 */
	private View.OnClickListener clickListener;

	public NqFamilyAdMainPageView(Context context) {
		super(context);
	}

	public NqFamilyAdMainPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void renderAd(Pair<String, String> ad) {
		// Attaches the inflated layout to this view, so the findViewById calls below and the click
		// walk can reach its rows.
		inflate(getContext(), R.layout.ad_dofun_api, this);

		// first feeds openApp and the page-label lookups, and second chooses every resource and
		// the banner name.
		String referrer = ad.first;
		String packageName = ad.second;
		clickListener = new ClickListener(referrer, packageName);
		// Order matters: the walk only reaches views that exist after the inflate, and it uses the
		// listener assigned on the line above.
		setClickListener(NqFamilyAdMainPageView.this);

		((ImageView) findViewById(R.id.nativeAdIcon))
			.setImageResource(getLogoResId(packageName));
		((TextView) findViewById(R.id.nativeAdTitle))
			.setText(getTitleResId(packageName));
		((TextView) findViewById(R.id.nativeAdBody))
			.setText(getSubtitleResId(packageName));

		// Sends one impression event for each renderAd call, with the numeric value fixed at 0.
		GAEvent.sendGAEvent(null, "Ad Impressions", getImpressionLabel(referrer), 0L, getBannerName(packageName));
	}

	@Override
	public void release() {

	}

	/**
	 * Captures both strings when the ad is rendered, so a later click reports the same ad that was
	 * shown while still using the outer view's lookups.
	 */
	private final class ClickListener implements OnClickListener {
		final String referrer;
		final String packageName;

		public ClickListener(String referrer, String packageName) {
			this.referrer  = referrer;
			this.packageName  = packageName;
		}

		@Override
		public void onClick(View v) {
			AppUtils.openApp(getContext(), packageName, referrer);
			DebugLog.log("GA_REFERRER", referrer);
			// The label comes from the same referrer as the impression, e.g. the SMS list referrer
			// yields the SMS list click label, and an unmatched one falls back to the call list
			// label.
			GAEvent.sendGAEvent(null, "Ad Clicks", getClickLabel(referrer), 0L, getBannerName(packageName));
		}
	}

	/**
	 * Depth-first: a nested ViewGroup gets its own children wired first and then receives the
	 * listener itself. The group passed in is never given the listener, so this view's root gets
	 * none from this walk.
	 */
	private void setClickListener(ViewGroup parent)
	{
		for (int i=0; i<parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) {
				setClickListener((ViewGroup) child);
			}
			child.setOnClickListener(clickListener);
		}
	}

	/**
	 * Maps eight exact package names to a logo; any other name gets the first entry's logo, and a
	 * null name makes the String switch throw NullPointerException. The title, subtitle and banner
	 * lookups below use the same keys and fallback.
	 */
	protected int getLogoResId(String packageName){
		switch (packageName) {
			case "com.easyx.coolermaster":
				return R.drawable.cm_logo;
			case "com.zrgiu.antivirus":
				return R.drawable.atf_logo;
			case "com.jallaren.aotkiller":
				return R.drawable.stk_logo;
			case "com.nqmobile.antivirus20":
				return R.drawable.ms_logo;
			case "com.security.wifi.boost":
				return R.drawable.wf_logo;
			case "com.nqmobile.battery":
				return R.drawable.battery_logo;
			case "com.apdnews":
				return R.drawable.news_logo;
			case "com.jallaren.mobileguard":
				return R.drawable.booster_logo;
		}
		return R.drawable.cm_logo;
	}

	protected int getTitleResId(String packageName){
		switch (packageName) {
			case "com.easyx.coolermaster":
				return R.string.cooler_title;
			case "com.zrgiu.antivirus":
				return R.string.atf_title;
			case "com.jallaren.aotkiller":
				return R.string.stk_title;
			case "com.nqmobile.antivirus20":
				return R.string.ms_title;
			case "com.security.wifi.boost":
				return R.string.wifi_doctor_title;
			case "com.nqmobile.battery":
				return R.string.battery_title;
			case "com.apdnews":
				return R.string.news_title;
			case "com.jallaren.mobileguard":
				return R.string.booster_title;
		}
		return R.string.cooler_title;
	}

	protected int getSubtitleResId(String packageName){
		switch (packageName) {
			case "com.easyx.coolermaster":
				return R.string.cooler_subtitle;
			case "com.zrgiu.antivirus":
				return R.string.atf_subtitle;
			case "com.jallaren.aotkiller":
				return R.string.stk_subtitle;
			case "com.nqmobile.antivirus20":
				return R.string.ms_subtitle;
			case "com.security.wifi.boost":
				return R.string.wifi_doctor_subtitle;
			case "com.nqmobile.battery":
				return R.string.battery_subtitle;
			case "com.apdnews":
				return R.string.news_subtitle;
			case "com.jallaren.mobileguard":
				return R.string.booster_subtitle;
		}
		return R.string.cooler_subtitle;
	}

	private String getBannerName(String packageName) {
		switch (packageName) {
			case "com.easyx.coolermaster":
				return "Cooler_NQself_Banner";
			case "com.zrgiu.antivirus":
				return "ATF_NQself_Banner";
			case "com.jallaren.aotkiller":
				return "STK_NQself_Banner";
			case "com.nqmobile.antivirus20":
				return "NQMS_NQself_Banner";
			case "com.security.wifi.boost":
				return "WiFi_NQself_Banner";
			case "com.nqmobile.battery":
				return "Battery_NQself_Banner";
			case "com.apdnews":
				return "APD_NQself_Banner";
			case "com.jallaren.mobileguard":
				return "Booster_NQself_Banner";
		}
		return "Cooler_NQself_Banner";
	}

	/**
	 * Exact match on the whole referrer string against three known values; any other referrer is
	 * counted as the call list page.
	 */
	private String getImpressionLabel(String referrer) {
		switch (referrer) {
			case "&referrer=utm_source%3DCallBlocker%26utm_medium%3DCallList%26utm_content%3DBanner%26utm_campaign%3DNQself_ad":
				return "Call List Page NQself Show";
			case "&referrer=utm_source%3DCallBlocker%26utm_medium%3DSMSList%26utm_content%3DBanner%26utm_campaign%3DNQself_ad":
				return "SMS List Page NQself Show";
			case "&referrer=utm_source%3DCallBlocker%26utm_medium%3DRule%26utm_content%3DBanner%26utm_campaign%3DNQself_ad":
				return "Rule Page NQself Show";
		}
		return "Call List Page NQself Show";
	}

	private String getClickLabel(String referrer) {
		switch (referrer) {
			case "&referrer=utm_source%3DCallBlocker%26utm_medium%3DCallList%26utm_content%3DBanner%26utm_campaign%3DNQself_ad":
				return "Call List Page NQself Click";
			case "&referrer=utm_source%3DCallBlocker%26utm_medium%3DSMSList%26utm_content%3DBanner%26utm_campaign%3DNQself_ad":
				return "SMS List Page NQself Click";
			case "&referrer=utm_source%3DCallBlocker%26utm_medium%3DRule%26utm_content%3DBanner%26utm_campaign%3DNQself_ad":
				return "Rule Page NQself Click";
		}
		return "Call List Page NQself Click";
	}
}
