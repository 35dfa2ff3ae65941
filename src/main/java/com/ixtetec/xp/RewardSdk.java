/*
 * Decides whether to refresh reward campaigns from the server or to answer from campaigns already
 * stored, and tells a RewardListener whether every recommended app is installed. registerListener
 * must run first, because it sets the static context and adapters that the query methods read.
 * Before that, the queries catch the failure and report no campaigns.
 */
package com.ixtetec.xp;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ixtetec.common.util.MobileInfoUtils;
import com.ixtetec.common.util.PackageUtils;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.common.db.EventDBAdapter;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.request.CampaignLoader;
import com.ixtetec.xp.task.SdkUploadEventTask;
import com.ixtetec.xp.listener.RewardListener;
import com.ixtetec.xp.model.CampaignItem;
import com.ixtetec.xp.model.CampaignList;

import java.util.Iterator;
import java.util.List;

public class RewardSdk {

	private static Context context;
	private static CampaignDBAdapter campaignDBAdapter;
	private static EventDBAdapter eventDBAdapter;

	/**
	 * Returns true only when the stored interval has passed since LAST_GET_REWARD_LIST_TIME and a
	 * network is active. The interval is kept in hours, default 24, so 24 × 3600 × 1000 =
	 * 86,400,000 ms. A missing last time reads as 0, so the time part passes.
	 */
	private static boolean canConnectServer(Context context){
		long time;
		long timeout;
		try{
			time = SdkPreferences.getInstance(context).getLong(SdkPreferences.LAST_GET_REWARD_LIST_TIME, 0L);
			timeout = SdkPreferences.getInstance(context).getLong(SdkPreferences.CONNECT_SUCCESS_INTERVALS_TIME, 24L) * 3600L * 1000L;
		}catch (Exception e){
			LogUtil.w(e);
			// If reading the preferences fails, 24 hours and a last time of 0 let the time part
			// pass.
			timeout = 24L * 60 * 60 * 1000L;
			time = 0L;
		}
		return System.currentTimeMillis() - time >= timeout && MobileInfoUtils.hasActiveNetwork(context);
	}

	private static boolean containsPackage(List installedPackages, String packageName){
		if (packageName != null && installedPackages != null && installedPackages.size() > 0){
			Iterator iterator = installedPackages.iterator();
			// Ends with false when the list runs out, and with true at the first entry whose
			// packageName equals the one asked for.
			do{
				if (!iterator.hasNext()){
					return false;
				}
			}while (!packageName.equals(((PackageInfo)iterator.next()).packageName));
			return true;
		}
		return false;
	}

	public static CampaignList getAllRecommendApps(){
		CampaignList emptyList = new CampaignList();
		try{
			CampaignList campaignList = campaignDBAdapter.queryCampaignByType(2);
			LogUtil.i("Reward campaign list size:" + campaignList.size());
			return campaignList;
		}catch (Exception e){
			LogUtil.w(e);
		}
		return emptyList;
	}

	public static CampaignList getAvailableApps(){
		CampaignList availableApps = getAllRecommendApps();
		try{
			List packageInfoList = PackageUtils.getInstalledPackages(context, false);
			Iterator<CampaignItem> campaignItemIterator = availableApps.iterator();
			while (campaignItemIterator.hasNext()) {
				CampaignItem campaignItem = campaignItemIterator.next();
				String name = campaignItem.getPackageName();
				if (containsPackage(packageInfoList, name)){
					LogUtil.d("getAvailableApps:" + campaignItem.getPackageName() + " has installed");
					// Removing through the iterator edits the returned list in place.
					campaignItemIterator.remove();
				}
			}
		}catch (Exception e){
			LogUtil.w(e);
		}
		return availableApps;
	}

	public static boolean isInstalledAllRecommendApps(){
		CampaignList recommendApps = getAllRecommendApps();

		// An empty campaign list gives false, so true needs at least one campaign with none left
		// uninstalled.
		if(!recommendApps.isEmpty() && RewardSdk.getAvailableApps().isEmpty()){
			LogUtil.i("isInstalledAllRecommendApps = true");
			return true;
		}
		LogUtil.i("isInstalledAllRecommendApps = false");
		return false;
	}

	public static void registerListener(Context context, RewardListener listener) {
		RewardSdk.context = context;
		// Adapters are built only once. Later calls replace the context but keep the adapters made
		// from the first one.
		if (campaignDBAdapter == null) {
			campaignDBAdapter = new CampaignDBAdapter(context);
		}
		if (eventDBAdapter == null) {
			eventDBAdapter = new EventDBAdapter(context);
		}

		if (RewardSdk.canConnectServer(context)) {
			if (eventDBAdapter.needUnloadEvents()) {
				//存在未上传的事件，先准备上传
				SdkUploadEventTask.getUploadEventTask(context, true, null);
			}
			CampaignLoader.load(context, true, new RewardListenerAdapter(listener), true);
		} else {
			// Otherwise the listener is answered at once, from the campaigns already stored.
			listener.onReceiveRecommendedAppList(RewardSdk.isInstalledAllRecommendApps());
		}
	}
}
