package com.ixtetec.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Package queries and app launching for the SDK.
 */
public class PackageUtils {

	/**
	 * Cache of the installed packages; receivers set it to null on install or removal.
	 */
	public static List<PackageInfo> mPkgInfos;

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			LogUtil.w(e);
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * @param includeSystem false leaves out the packages flagged as system apps
	 */
	public static synchronized List<PackageInfo> getInstalledPackages(Context context, boolean includeSystem) {
		if (mPkgInfos == null) {
			try {
				mPkgInfos = context.getPackageManager().getInstalledPackages(0);
			} catch (Exception e) {
				LogUtil.w(e);
				return new ArrayList<PackageInfo>();
			}
		}
		List<PackageInfo> result = new ArrayList<PackageInfo>();
		for (PackageInfo info : mPkgInfos) {
			if (includeSystem || info.applicationInfo == null
					|| (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				result.add(info);
			}
		}
		return result;
	}

	public static boolean startApp(Context context, String packageName) {
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent == null) {
				LogUtil.i("no launch intent: " + packageName);
				return false;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			LogUtil.w(e);
			return false;
		}
	}

	public static void runApps(Context context, String packageName) {
		startApp(context, packageName);
	}

	/**
	 * Opens the campaign's download link: market links in the market app when it is installed,
	 * other links in the browser.
	 */
	public static void downloadApk(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			LogUtil.w("download url is empty");
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if ((url.startsWith("market://") || url.contains("play.google.com"))
					&& context.getPackageManager().getLaunchIntentForPackage(Utils.GOOGLE_PLAY_PACKAGE_NAME) != null) {
				intent.setPackage(Utils.GOOGLE_PLAY_PACKAGE_NAME);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.w(e);
		}
	}
}
