package com.jallaren.cm.util;

import android.content.Context;

/** The later version's helpers. */
public class CommonUtils
{
	/** The installed version name, "" when unknown. */
	public static String getAppVersion(Context context)
	{
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
