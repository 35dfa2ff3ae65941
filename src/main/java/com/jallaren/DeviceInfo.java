package com.jallaren;

import android.content.Context;
import android.content.pm.PackageInfo;

/** The installed app's version code (version id) and version name. */
public class DeviceInfo
{
	private static PackageInfo info()
	{
		Context c = android.app.ActivityThread.currentApplication();
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionId()
	{
		PackageInfo pi = info();
		return pi == null ? "0" : String.valueOf(pi.versionCode);
	}

	public static String getVersionName()
	{
		PackageInfo pi = info();
		return pi == null || pi.versionName == null ? "" : pi.versionName;
	}
}
