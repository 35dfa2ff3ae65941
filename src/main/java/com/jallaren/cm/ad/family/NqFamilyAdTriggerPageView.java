/*
 * Renders a trigger-page ad that promotes one app from a fixed set, chosen by the package name in
 * the second half of the Pair; the first half is a referrer. renderAd inflates its layout,
 * attaches one ClickListener holding both strings to the inflated views, and builds a card
 * ImageView sized from the screen width. It adds that image to the media frame, fills icon, title
 * and body from per-package lookups, hides one text view, and logs an impression. A click opens
 * the package through AppUtils.openApp with the referrer and logs a click. Page labels are fixed,
 * and banner names vary by package.
 */
package com.jallaren.cm.ad.family;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.ad.core.BaseAdView;
import com.jallaren.cm.util.AppUtils;
import com.jallaren.cm.utils.DebugLog;
import com.jallaren.mm.R;
import com.jallaren.statistics.GAEvent;

public class NqFamilyAdTriggerPageView extends BaseAdView<Pair<String, String>> {
	private View.OnClickListener clickListener;

	public NqFamilyAdTriggerPageView(Context context) {
		super(context);
	}

	public NqFamilyAdTriggerPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void renderAd(Pair<String, String> ad) {
		// Inflates into this view, so nativeAdMedia, the text views and ad_textview are found
		// below as its children.
		inflate(getContext(), R.layout.ad_facebook_trigger, this);

		String referrer = ad.first;
		String packageName = ad.second;
		clickListener = new ClickListener(referrer, packageName);
		// Runs before the card ImageView is created and added, so that image gets no listener from
		// this walk; only views from the inflated layout are wired.
		setClickListener(NqFamilyAdTriggerPageView.this);

		ImageView imageView = new ImageView(getContext());
		// 保持原始比例
		imageView.setAdjustViewBounds(true);
		// The image comes from the same package keys as the other lookups, with the first entry's
		// card for unknown names.
		imageView.setImageResource(getCardResId(packageName));

		final WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final DisplayMetrics metrics = new DisplayMetrics();
		// Fills metrics from the default display, so widthPixels below is the full screen width in
		// pixels.
		display.getMetrics(metrics);

		final int Cur_Width_int = 16;
		int mNativeAdViewWidth_int = AppUtils.dipToPx(getContext(), Cur_Width_int + 16);
		// Width is the screen width minus AppUtils.dipToPx(context, 32), despite the variable's
		// name. Example: with widthPixels 1080 and a converted value of 96, the width is 984.
		int mNativeAdViewHeight_int = metrics.widthPixels - mNativeAdViewWidth_int;

		// 裁减
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The height is 10/22 of the screen width with integer division, e.g. 1080 * 10 / 22 =
		// 10800 / 22 = 490. CENTER_CROP fills this fixed box and trims the overflow.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				mNativeAdViewHeight_int,
				metrics.widthPixels * 10 / 22);
		imageView.setLayoutParams(layoutParams);

		((FrameLayout) findViewById(R.id.nativeAdMedia)).addView(imageView);

		((ImageView) findViewById(R.id.nativeAdIcon))
			.setImageResource(getLogoResId(packageName));
		((TextView) findViewById(R.id.nativeAdTitle))
			.setText(getTitleResId(packageName));
		((TextView) findViewById(R.id.nativeAdBody))
			.setText(getSubtitleResId(packageName));
		// INVISIBLE keeps ad_textview's space in the layout while hiding it, unlike GONE.
		findViewById(R.id.ad_textview).setVisibility(INVISIBLE);


		// One impression per render, with the Lucky page label for any non-null referrer.
		GAEvent.sendGAEvent(null, "Ad Impressions", getImpressionLabel(referrer), 0L, getBannerName(packageName));
	}

	@Override
	public void release() {

	}

	/**
	 * Keeps the referrer and package from the render that built it, so a click opens the package
	 * that was shown.
	 */
	private final class ClickListener implements View.OnClickListener {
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
	 * Depth-first: children of a nested ViewGroup are wired before the group itself, and the
	 * top-level group passed in gets no listener.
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
	 * Maps the eight known package names to a card drawable; other names get the first entry's
	 * card, and null throws NullPointerException from the String switch.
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
	 * No cases, so every non-null referrer yields the Lucky page show label, and a null one still
	 * throws when the switch evaluates it.
	 */
	private String getImpressionLabel(String referrer) {
		switch (referrer) {
		}
		return "Lucky Page NQself Show";
	}

	/**
	 * Mirrors the impression label and returns the Lucky page click text for any non-null
	 * referrer.
	 */
	private String getClickLabel(String referrer) {
		switch (referrer) {
		}
		return "Lucky Page NQself Click";
	}
}
