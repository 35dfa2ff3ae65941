package com.nq.sdk.xp;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.nq.sdk.xp.b.b.b;
import com.nq.sdk.xp.b.b.d;
import com.nq.sdk.xp.b.d.g;
import com.nq.sdk.xp.d.f;
import com.nq.sdk.xp.listener.RewardListener;
import com.nq.sdk.xp.model.CampaignList;

import java.util.Iterator;
import java.util.List;

/**
 * Entry class for reward campaigns: gives the recommended apps and tells a
 * {@link RewardListener} whether all of them are installed.
 */
public class RewardSdk {

	/**
	 * Set by registerListener. The other methods read these fields and expect it to have run
	 * first.
	 */
	private static Context context;
	private static b campaignDBAdapter; // 存储Application数据库
	private static d eventDBAdapter; // 存储事件数据库

	/**
	 * Get all recommended campaign list from last getting list .
	 * 
	 * @return CampaignList
	 */
	public static CampaignList getAllRecommendApps() {
		// Starts as an empty list, so a caller gets an empty list rather than null if the adapter
		// call throws.
		CampaignList campaignList = new CampaignList();
		try {
			campaignList = campaignDBAdapter.a(2);
			com.nq.sdk.xp.b.d.d.a("Reward campaign list size:" + campaignList.size());
		} catch (Exception e) {
			com.nq.sdk.xp.b.d.d.a(e);
		}
		return campaignList;
	}

	/**
	 * Get the available campaign list.
	 * 
	 * @return CampaignList
	 */
	public static CampaignList getAvailableApps() {
		// Installed entries are removed from this returned list in place. The iterator's remove
		// keeps the loop valid while deleting.
		CampaignList availableCampaignList = getAllRecommendApps();
		try {
			List<PackageInfo> installedApps = g.a(context, false);

			for (Iterator<com.nq.sdk.xp.model.a_2> iterator = availableCampaignList.iterator(); iterator.hasNext();) {
				com.nq.sdk.xp.model.a_2 campaignItem = iterator.next();
				if (containsPackage(installedApps, campaignItem.g())) {
					com.nq.sdk.xp.b.d.d.a("getAvailableApps:" + campaignItem.g() + " has installed");
					iterator.remove();
				}

			}
		} catch (Exception e) {
			com.nq.sdk.xp.b.d.d.a(e);
		}
		return availableCampaignList;

	}

	/**
	 * Check the recommended apps is already installed.
	 * 
	 * @return true if there are recommended apps and all of them are installed
	 */
	public static boolean isInstalledAllRecommendApps() {
		boolean installedAllRecommendApps = false;
		// An empty recommendation list gives false, not "all installed". The database is read once
		// in each of the two calls.
		if (!getAllRecommendApps().isEmpty() && getAvailableApps().isEmpty()) {
			installedAllRecommendApps = true;
			com.nq.sdk.xp.b.d.d.a("isInstalledAllRecommendApps = true");
		} else {
			com.nq.sdk.xp.b.d.d.a("isInstalledAllRecommendApps = false");
		}
		return installedAllRecommendApps;
	}

	/**
	 * register a RewardListener.
	 * 
	 * @param context
	 * @param listener
	 */
	public static void registerListener(Context context, RewardListener listener) {
		RewardSdk.context = context;
		if (campaignDBAdapter == null) {
			campaignDBAdapter = new b(context);
		}
		if (eventDBAdapter == null) {
			eventDBAdapter = new d(context);
		}
		// When the interval has not passed or g.g fails, the listener is answered at once from the
		// stored list, with no server call.
		if (canConnectServer(context)) {

			if (eventDBAdapter.d()) {
				f.a(context, true, null);
				com.nq.sdk.xp.d.d.a(context, true, new a_2(listener), true);
			} else {
				com.nq.sdk.xp.d.d.a(context, true, new a_2(listener), true);
			}

		} else {
			boolean installedAllRecommendApps = isInstalledAllRecommendApps();
			listener.onReceiveRecommendedAppList(installedAllRecommendApps);
		}
	}

	/**
	 * Check if connect the server is allowed.
	 * 
	 * @param context
	 * @return
	 */
	private static boolean canConnectServer(Context context) {
		// Keeps its own stored time, separate from key 00003 in CampaignSdk, but shares the hour
		// interval under 005 (default 24 h = 86,400,000 ms).
		long lastConnectTime = com.nq.sdk.xp.b.a_2.a(context).b("LAST_GET_REWARD_LIST_TIME", 0L);
		long lastConnectIntervalTime = com.nq.sdk.xp.b.a_2.a(context).b("005", 24l) * 60l * 60l
				* 1000l;
		return (System.currentTimeMillis() - lastConnectTime) >= lastConnectIntervalTime && g.g(context);
	}

	/**
	 * Check the package is contained in the given list.
	 * 
	 * @param packageList
	 * @param packageName
	 * @return
	 */
	private static boolean containsPackage(List<PackageInfo> packageList, String packageName) {
		// A null name, a null list or an empty list all give false.
		if (packageName == null || packageList == null || (packageList.size() <= 0)) {
			return false;
		}
		for (PackageInfo pkg : packageList) {
			if (packageName.equals(pkg.packageName)) {
				return true;
			}
		}
		return false;
	}

}
