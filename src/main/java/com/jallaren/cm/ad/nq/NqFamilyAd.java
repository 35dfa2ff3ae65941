/*
 * Adds promotional banners for three companion apps to a caller-supplied layout, one banner per
 * app whose package is not installed. attachToLayout stores the target layout and page type in
 * static fields and then constructs an instance. The constructor reads those fields, adds the
 * chosen banners straight into that layout, and sets page-specific referrer and event names. On
 * page type 0 every uninstalled app gets a banner. On other pages one app is picked by rotating
 * from the app recorded in preferences. Clicks open the market listing and send analytics events.
 */
package com.jallaren.cm.ad.nq;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jallaren.cm.util.AppUtils;
import com.jallaren.cm.util.Logger;
import com.jallaren.cm.util.SettingsManager;
import com.jallaren.cm.util.PrefKey;
import com.jallaren.mm.R;
import com.jallaren.statistics.GAEvent;

public class NqFamilyAd extends LinearLayout implements AdClickListener {
	/**
	 * Static so the constructor can read the value set by attachToLayout; each new instance uses
	 * whatever value was stored last.
	 */
	private static int pageType;
	/**
	 * Static so the static logImpression can read it; it holds the show event name of the most
	 * recently built instance.
	 */
	private static String showEventName = null;
	private String referrerParams = null;
	private String clickEventName = null;

	private boolean cmInstalled;
	private boolean atfInstalled;
	private boolean boosterInstalled;

	private FamilyAdView adView;
	/**
	 * Holds a value only while attachToLayout is constructing an instance, so attachAdView must
	 * run during that construction.
	 */
	private static LinearLayout container;

	public NqFamilyAd(Context context) {
		this(context, null);

	}

	public NqFamilyAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdConfig(context);
	}

	private void initAdConfig(Context context) {
		cmInstalled = AppUtils.isAppInstalled(getContext(), "com.easyx.coolermaster");
		atfInstalled = AppUtils.isAppInstalled(getContext(), "com.zrgiu.antivirus");
		boosterInstalled = AppUtils.isAppInstalled(getContext(), "com.jallaren.mobileguard");

		// When all three apps are installed, no banner is added and the referrer and event names
		// stay null.
		boolean nqIsInstalled = cmInstalled && atfInstalled && boosterInstalled;
		if (nqIsInstalled) {

		} else {
			setNqfamilyItem(context);
			// Page types other than 0 and 1 leave the referrer and event names null.
			switch (pageType) {
			case 0:
				referrerParams = "&referrer=utm_source%3DCallBlocker%26utm_medium%3DMore%26utm_content%3DBanner%26utm_campaign%3DNQself";
				clickEventName = "More Page NQself Click";
				showEventName = "More Page NQself Show";
				break;
			case 1:
				referrerParams = "&referrer=utm_source%3DCallBlocker%26utm_medium%3DRule%26utm_content%3DBanner%26utm_campaign%3DNQself";
				clickEventName = "Rule Page NQself Click";
				showEventName = "Rule Page NQself Show";
				break;

			default:
				break;
			}

		}
	}

	private void addAdView(Context context, AdType type,
			boolean pkgInstalled, int image, int icon,
			int title, int subTitle, int pageType) {

		// An installed app gets no banner, so each setShow call can add nothing.
		if (!pkgInstalled) {

			adView = new FamilyAdView(context, type);
			adView.setImage(image);
			adView.setIcon(icon);
			adView.setTitle(title);
			adView.setSubTitle(subTitle);

			if (adView != null) {
				attachAdView(adView);
			}
		}
	}

	private void attachAdView(FamilyAdView adView) {
		adView.setNqAdClickListener(this);
		LayoutParams viewLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Banners are added to the shared container, not to this layout, which itself stays empty.
		container.addView(adView, viewLP);
	}

	/**
	 * Sets both statics before constructing, because the constructor reads pageType and
	 * attachAdView adds to container. Each call replaces pageType for every later instance;
	 * container is cleared once the new instance is built.
	 */
	public static boolean attachToLayout(LinearLayout container, int pageType) {
		NqFamilyAd.container = container;
		NqFamilyAd.pageType = pageType;

		LayoutParams viewLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		container.addView(new NqFamilyAd(container.getContext()), viewLP);
		NqFamilyAd.container = null;

		final int childCount = container.getChildCount();
		Logger.log("NqFamilyAd childCount: " + childCount);
		// The container also holds this empty view. If the container was empty beforehand and one
		// banner was added, the count is 2 and the method returns true; with no banners the count
		// is 1 and it returns false.
		return childCount > 1;
	}

	public static void logImpression(AdType type) {
		// An unmatched type leaves the ad name empty, but the event is still sent.
		String adName = "";
		switch (type) {
		case Booster:
			adName = "Booster_NQself_Banner";
			break;
		case ATF:
			adName = "ATF_NQself_Banner";
			break;
		case CM:
			adName = "Cooler_NQself_Banner";
			break;

		default:
			break;
		}

		Logger.log(showEventName + " " + adName);
		GAEvent.sendGAEvent(null, "Ad Impressions", showEventName, 0L, adName);
	}

	private void setNqFamilyATF(Context context) {
		setShowATF(context);
		// Records ATF as last shown: the stored value is 2 for ATF, 1 for Booster and 0 for CM.
		SettingsManager.getInstance(context).prefs.putInt(PrefKey.key_show_nqfamily, 2);
	}

	private void setNqFamilyBooster(Context context) {
		setShowBooster(context);
		SettingsManager.getInstance(context).prefs.putInt(PrefKey.key_show_nqfamily, 1);
	}

	private void setNqFamilyCM(Context context) {

		setShowCM(context);
		SettingsManager.getInstance(context).prefs.putInt(PrefKey.key_show_nqfamily, 0);
	}

	private void setNqfamilyItem(Context context) {

		if (pageType == 0) {
			setShowBooster(context);
			setShowATF(context);
			setShowCM(context);
		} else {
			int showNqFMItem = SettingsManager.getInstance(context).prefs
					.getInt(PrefKey.key_show_nqfamily, 0);
			// The stored value picks where the rotation starts. For example, if 1 (Booster last)
			// is stored, ATF is installed and CM is not, CM is shown and 0 is stored. A final
			// branch always lands on an uninstalled app, because this method only runs when at
			// least one app is missing.
			if (showNqFMItem == 0) {
				if (!boosterInstalled) {
					setNqFamilyBooster(context);
				} else if (!atfInstalled) {
					setNqFamilyATF(context);
				} else {
					setNqFamilyCM(context);
				}

			} else if (showNqFMItem == 1) {// show booster last time
				if (!atfInstalled) {
					setNqFamilyATF(context);
				} else if (!cmInstalled) {
					setNqFamilyCM(context);
				} else {
					setNqFamilyBooster(context);

				}

			} else {
				if (!cmInstalled) {
					setNqFamilyCM(context);
				} else if(!boosterInstalled) {
					setNqFamilyBooster(context);
				} else {
					setNqFamilyATF(context);
				}

			}

		}

	}

	private void setShowATF(Context context) {

		addAdView(context, AdType.ATF, atfInstalled, R.drawable.atf_image,
				R.drawable.atf_icon, R.string.atf_title, R.string.atf_subtitle,
				pageType);

	}

	private void setShowBooster(Context context) {

		addAdView(context, AdType.Booster, boosterInstalled,
				R.drawable.booster_image, R.drawable.booster_icon,
				R.string.Booster_title, R.string.Booseter_subtitle, pageType);

	}

	private void setShowCM(Context context) {

		addAdView(context, AdType.CM, cmInstalled, R.drawable.cm_image,
				R.drawable.cm_icon, R.string.cm_title, R.string.cm_subtitle,
				pageType);

	}

	@Override
	public void onAdClicked(AdType type) {
		switch (type) {
		case Booster:
			// referrerParams is null when the page type was neither 0 nor 1.
			AppUtils.openInMarket(getContext(), "com.jallaren.mobileguard",
					referrerParams);
			GAEvent.sendGAEvent(null, "Ad Clicks", clickEventName, 0L,
					"Booster_NQself_Banner");
			break;
		case ATF:
			AppUtils.openInMarket(getContext(), "com.zrgiu.antivirus",
					referrerParams);
			GAEvent.sendGAEvent(null, "Ad Clicks", clickEventName, 0L,
					"ATF_NQself_Banner");
			break;
		case CM:
			AppUtils.openInMarket(getContext(), "com.easyx.coolermaster",
					referrerParams);
			GAEvent.sendGAEvent(null, "Ad Clicks", clickEventName, 0L,
					"Cooler_NQself_Banner");
			break;

		default:
			break;
		}

	}

}
