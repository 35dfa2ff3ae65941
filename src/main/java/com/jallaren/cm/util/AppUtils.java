package com.jallaren.cm.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Helpers for the sibling-app ads: installed check, open, open in the market, dp. */
public final class AppUtils {
	private AppUtils() {
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The market page of the package, tagged with the referrer parameters ("&referrer=..."). */
	public static void openInMarket(Context context, String packageName, String referrer) {
		String query = "details?id=" + packageName + (referrer == null ? "" : referrer);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/" + query));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ignored) {
				Logger.log("AppUtils", "no market or browser for " + packageName);
			}
		}
	}

	/** Launches the app when installed, otherwise its market page. */
	public static void openApp(Context context, String packageName, String referrer) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch == null) {
			openInMarket(context, packageName, referrer);
			return;
		}
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launch);
	}

	public static int dipToPx(Context context, float dip) {
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}
}
