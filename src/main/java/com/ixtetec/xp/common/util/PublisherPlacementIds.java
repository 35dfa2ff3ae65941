package com.ixtetec.xp.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The host app's popup placement, read from the manifest meta-data "popupPlacementId".
 */
public class PublisherPlacementIds {

	public static String getPlacementId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object id = info.metaData == null ? null : info.metaData.get("popupPlacementId");
			return id == null ? "" : String.valueOf(id);
		} catch (Exception e) {
			LogUtil.w(e);
			return "";
		}
	}
}
