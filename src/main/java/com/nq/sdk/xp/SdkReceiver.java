/*
 * Handles package install, package removal and connectivity broadcasts. An install counts only
 * when the stored ClickInfo names this app and the installed package matches the campaign found by
 * its id. A match records an event, clears the ClickInfo and starts SdkService to upload.
 * Campaigns whose a() is 2 also call the subclass hook. A connectivity change starts a
 * get-campaign task only after several stored time limits have passed. Removing this app's own
 * package resets two stored times, so the next checks allow a server connection.
 */
package com.nq.sdk.xp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nq.sdk.xp.b.d.b;
import com.nq.sdk.xp.b.d.d;
import com.nq.sdk.xp.b.d.g;
import com.nq.sdk.xp.model.ClickInfo;

/**
 * Handles package install/remove and connectivity broadcasts for the SDK.
 */
public abstract class SdkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
				|| intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			// Cleared for both add and remove before any other branch runs.
			g.a = null;
		}
		// 接收安装广播
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// A package broadcast carries a "package:" URI, so the scheme-specific part is the
			// bare package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			ClickInfo clickInfo = b.a(context);
			// This compares the stored package with the host app's own package, not with the
			// installed one; the installed package is checked against the campaign's g() further
			// down.
			if (clickInfo != null && context.getPackageName().equals(clickInfo.getPackageName())) {
				d.a("package name match,upload event");
				String campaignId = clickInfo.getCampaignId();
				try {
					d.a("apk installation monitored===" + packageName);
					com.nq.sdk.xp.b.b.b campaignDBAdapter = new com.nq.sdk.xp.b.b.b(context);
					com.nq.sdk.xp.b.b.d eventDBAdapter = new com.nq.sdk.xp.b.b.d(context);
					com.nq.sdk.xp.model.a_2 campaignItem = campaignDBAdapter.a(campaignId);
					d.a("campaignItem by recentCampaignId:"
							+ (campaignItem == null ? null : campaignItem.g() + "," + campaignItem.a()));
					if (campaignItem != null && packageName.equals(campaignItem.g())) {
						eventDBAdapter.a(campaignItem.f(), campaignItem.a(), 2,
								0, campaignItem.b(), g.b(context));
						// Stores an empty ClickInfo, whose null package name fails the check
						// above, so a later install does not record a second event until a new
						// ClickInfo is saved.
						b.a(context, new ClickInfo());
						context.startService(SdkService.getIntent(context, SdkService.COMMAND_UPLOADEVENT_TASK));

						if (2 == campaignItem.a()) {
							d.a("SdkReceiver.onInstallRecommendApp");
							onInstallRecommendApp(RewardSdk.isInstalledAllRecommendApps());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				d.a("package name not match,skip");
			}
		} else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

			// Stops when g.b(context) gives null or an empty string.
			if (TextUtils.isEmpty(g.b(context))) {
				return;
			}
			long lastTime = com.nq.sdk.xp.b.a_2.a(context).b("00004", 0L);
			long lastConnectTime = com.nq.sdk.xp.b.a_2.a(context).b("00003", 0L);
			// Stored hour counts are turned into milliseconds, for example the default 24 becomes
			// 86,400,000 ms.
			long failedIntervalTime = com.nq.sdk.xp.b.a_2.a(context).b("006", 1l) * 60l * 60l * 1000l;
			long lastConnectIntervalTime = com.nq.sdk.xp.b.a_2.a(context).b("005", 24l) * 60l * 60l
					* 1000l;
			d.a("lastTaskTime:" + lastConnectTime + " lastBackgroundRetryTime:" + lastTime + " failedIntervalsTime:"
					+ failedIntervalTime);
			// 仅在可连接、距上次连接已超过连接间隔且距上次重试已超过失败间隔时重试
			if (g.g(context) && (System.currentTimeMillis() - lastConnectTime) >= lastConnectIntervalTime
					&& (System.currentTimeMillis() - lastTime) > failedIntervalTime) {
				d.a("start background retry");
				// Saved before the service starts, so another connectivity broadcast within
				// failedIntervalTime skips the retry.
				com.nq.sdk.xp.b.a_2.a(context).a("00004",
						System.currentTimeMillis());
				context.startService(SdkService.getIntent(context, SdkService.COMMAND_GETCAMPAIGN_TASK));
			}
		}
		// 接收卸载或更新广播
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			String packageName = intent.getData().getSchemeSpecificPart();
			if (packageName != null && packageName.equals(context.getPackageName())) {
				d.a("app update,reset connect server time");
				// Resetting to 0 makes currentTimeMillis minus 0 exceed any interval, so
				// CampaignSdk.process and RewardSdk.canConnectServer pass their time checks next
				// time.
				com.nq.sdk.xp.b.a_2.a(context).a("00003", 0L);
				com.nq.sdk.xp.b.a_2.a(context).a("LAST_GET_REWARD_LIST_TIME", 0L);
			}
		}

	}

	/**
	 * Called only for installs of campaigns whose a() is 2; the argument is true when recommended
	 * apps exist and all of them are installed.
	 */
	public abstract void onInstallRecommendApp(boolean isAllInstalled);

}
