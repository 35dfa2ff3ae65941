/*
 * Renders a larger card ad for one promoted app from a fixed set, keyed by the package name in the
 * second half of the Pair; the first half is a referrer. renderAd inflates its layout into this
 * view and wires one ClickListener holding both strings onto every descendant. It then fills a
 * card image, icon, title and subtitle from per-package lookups and logs one impression. A click
 * opens the package with the referrer through AppUtils.openApp and logs a click event. The
 * impression and click labels here are fixed strings, and only the banner name varies by package.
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

public class NqFamilyAdMorePageView extends BaseAdView<Pair<String, String>> {
	/**
	 * Assigned in renderAd just before the tree walk, which copies this reference onto each child
	 * view.
	 */
	private View.OnClickListener clickListener;

	public NqFamilyAdMorePageView(Context context) {
		super(context);
	}

	public NqFamilyAdMorePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void renderAd(Pair<String, String> ad) {
		// Inflates into this view, so the big_* views found below and the click walk are all
		// children of it.
		inflate(getContext(), R.layout.nqfamly_layout, this);

		String referrer = ad.first;
		String packageName = ad.second;
		clickListener = new ClickListener(referrer, packageName);
		// Runs after inflate so the new views exist, and after the assignment above so they
		// receive a non-null listener.
		setClickListener(NqFamilyAdMorePageView.this);

		((ImageView) findViewById(R.id.big_image))
			.setImageResource(getCardResId(packageName));

		ImageView iconView = (ImageView) findViewById(R.id.big_icon);
		iconView.setImageResource(getLogoResId(packageName));
		((TextView) findViewById(R.id.big_title))
			.setText(getTitleResId(packageName));
		((TextView) findViewById(R.id.big_subtitle))
			.setText(getSubtitleResId(packageName));

		// Logs one impression per render; the referrer is passed in, but the label lookup returns
		// the same text for any value.
		GAEvent.sendGAEvent(null, "Ad Impressions", getImpressionLabel(referrer), 0L, getBannerName(packageName));
	}

	@Override
	public void release() {

	}

	/**
	 * Holds the strings from the render that created it, so a click opens and reports the package
	 * that was displayed.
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
			GAEvent.sendGAEvent(null, "Ad Clicks", getClickLabel(referrer), 0L, getBannerName(packageName));
		}
	}

	/**
	 * Recursive walk: each nested ViewGroup has its descendants wired before it gets the listener
	 * itself, while the root group passed in receives none.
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
	 * Picks the large card image for the eight known packages; unknown names fall back to the
	 * first entry's card, and a null name throws NullPointerException from the String switch.
	 */
	private int getCardResId(String packageName){
		switch (packageName) {
			case "com.easyx.coolermaster":
				return R.drawable.cm_card;
			case "com.zrgiu.antivirus":
				return R.drawable.atf_card;
			case "com.jallaren.aotkiller":
				return R.drawable.stk_card;
			case "com.nqmobile.antivirus20":
				return R.drawable.ms_card;
			case "com.security.wifi.boost":
				return R.drawable.wf_card;
			case "com.nqmobile.battery":
				return R.drawable.battery_card;
			case "com.apdnews":
				return R.drawable.news_card;
			case "com.jallaren.mobileguard":
				return R.drawable.booster_card;
		}
		return R.drawable.cm_card;
	}

	/**
	 * Same keys and same fallback as the card lookup, returning the small logo instead.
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
	 * The empty switch matches nothing, so the label is always the More page text. A null referrer
	 * still throws NullPointerException, because a String switch evaluates its argument.
	 */
	private String getImpressionLabel(String referrer) {
		switch (referrer) {
		}
		return "More Page NQself Show";
	}

	/**
	 * Mirrors the impression label, returning the More page click text for any non-null referrer.
	 */
	private String getClickLabel(String referrer) {
		switch (referrer) {
		}
		return "More Page NQself Click";
	}
}
