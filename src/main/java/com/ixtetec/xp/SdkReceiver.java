/*
 * Reacts to package broadcasts for the ad SDK; subclasses must supply onInstallRecommendApp. When
 * a package is installed, onPackageAdd turns each stored click for that package into a pending
 * install event and records an analytics install event. It then starts SdkService to upload the
 * events and deletes the clicks. It may also launch the new app if a click's campaign id matches a
 * regex kept in preferences. When the host app's own package is removed, the last promotion and
 * reward-list fetch times are zeroed.
 */
package com.ixtetec.xp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ixtetec.common.util.PackageUtils;
import com.ixtetec.xp.adaptor.GaFactory;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.ClickDBAdapter;
import com.ixtetec.xp.common.db.EventDBAdapter;
import com.ixtetec.xp.common.model.AnalyticsInfo;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.ClickInfo;

import java.util.List;

public abstract class SdkReceiver extends BroadcastReceiver {

    /**
     * Any exception is caught and logged, so the steps after the failing one are skipped. For
     * example, an invalid regex makes String.matches throw PatternSyntaxException.
     */
    private void onPackageAdd(Context context, String pkgName) {
        try {
            ClickDBAdapter clickDBAdapter = new ClickDBAdapter(context);
            EventDBAdapter eventDBAdapter = new EventDBAdapter(context);

            // The empty default disables auto-launch, because the isEmpty test below then fails
            // for every click.
            String autoActivePattern = SdkPreferences.getInstance(context).getString(SdkPreferences.XP_AUTO_ACTIVE_REGEX_STRING, "");
            LogUtil.i("auto active regex: " + autoActivePattern);

            boolean isAutoActiveOpen = false;
            List<ClickInfo> events = clickDBAdapter.get(pkgName);
            // A package with no stored clicks produces no event, no upload and no launch.
            if (events.size() > 0) {
                for (ClickInfo clickInfo : events) {
                    // Each click becomes one pending event, which the upload service started below
                    // sends.
                    eventDBAdapter.insertEvent(clickInfo.getCampaignId(), clickInfo.getCampaignType(),
                            2, EventDBAdapter.STATUS_PENDING, clickInfo.getAppName(), Utils.getAppId(context),
                            clickInfo.getImpressionUrl(), clickInfo.getExpandParameter(), clickInfo.getPlacementId());
                    String action = AnalyticsInfo.getInstallActionByCampaignType(clickInfo.getRealCampaignType());
                    // A real campaign type of 5 is labelled from the app alias and placement name;
                    // other types use the app name.
                    if(clickInfo.getRealCampaignType() == 5){
                        GaFactory.instance().recordEvent(context, new AnalyticsInfo(AnalyticsInfo.AD_INSTALL,action,AnalyticsInfo.getNativeLabel(clickInfo.getAppAlias(), clickInfo.getPlacementName()), null));
                    } else {
                        GaFactory.instance().recordEvent(context, new AnalyticsInfo(AnalyticsInfo.AD_INSTALL,action,clickInfo.getAppName(), null));
                    }
                    
                    if(2 == clickInfo.getRealCampaignType()) {
                        onInstallRecommendApp(RewardSdk.isInstalledAllRecommendApps());
                    }
                    // The flags are ORed, so a single matching click enables launch. matches needs
                    // the whole id to fit the pattern: "abc.*" matches "abc12" but "abc" does not.
                    isAutoActiveOpen = isAutoActiveOpen
                            || (!TextUtils.isEmpty(autoActivePattern) && clickInfo.getCampaignId().matches(
                                    autoActivePattern));
                }
                // The upload and analytics dispatch run once per install, after all events are
                // inserted.
                context.startService(SdkService.getIntent(context, SdkService.COMMAND_UPLOADEVENT_TASK));
                GaFactory.instance().dispatchEvent(context);

                // The clicks are removed so a later install broadcast for the same package finds
                // none and reports nothing again.
                clickDBAdapter.remove(pkgName);

                if (isAutoActiveOpen) {
                    PackageUtils.startApp(context, pkgName);
                    LogUtil.i("auto active app: " + pkgName);
                } else {
                    LogUtil.i("auto active app isn't allowed");
                }
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
    }

    public abstract void onInstallRecommendApp(boolean result);

    @Override
    public void onReceive(Context context, Intent intent) {
        /*
         * Refresh system package list cache immediately once
         * a app is added or removed.
         */
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            PackageUtils.mPkgInfos = null;
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

            // The package name is the scheme-specific part of the data URI, e.g.
            // "package:com.example.app" gives "com.example.app".
            String pkgName = intent.getData().getSchemeSpecificPart();
            LogUtil.i("package install: " + pkgName);

            onPackageAdd(context, pkgName);
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (TextUtils.isEmpty(Utils.getAppId(context))) {
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String pkgName = intent.getData().getSchemeSpecificPart();
            // This only applies to the host app's own package. Zeroing
            // LAST_GET_PROMOTION_TASK_TIME makes CampaignSdk.process treat the next poll as due.
            if (pkgName != null && pkgName.equals(context.getPackageName())) {
                LogUtil.i("app update,reset connect server time");
                SdkPreferences.getInstance(context).setLong(SdkPreferences.LAST_GET_PROMOTION_TASK_TIME, 0L);
                SdkPreferences.getInstance(context).setLong(SdkPreferences.LAST_GET_REWARD_LIST_TIME, 0L);
            }
        }
    }

}
