/*
 * Holds the app context, the campaign and event database adapters, the campaign callback and a
 * locale-change receiver in static fields, and acts as the entry point for the campaign features.
 * initSDK stores the context and callback, creates each adapter only if it is absent, and then
 * runs process(). process() trims the image cache, registers the receiver, and while online starts
 * the event upload and promotion list tasks once the stored poll interval has passed. sdkDestroy
 * drops the receiver, the adapters and the callback, so the next initSDK rebuilds them.
 */
package com.ixtetec.xp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixtetec.common.receiver.LocalChangedReceiver;
import com.ixtetec.common.util.MobileInfoUtils;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.common.db.EventDBAdapter;
import com.ixtetec.xp.common.util.CustomCampaignUtil;
import com.ixtetec.xp.common.util.ImageCacheCleaner;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.task.SdkGetPromotionListTask;
import com.ixtetec.xp.task.SdkUploadEventTask;
import com.ixtetec.xp.view.util.ImageLoader;

import java.util.List;

public class CampaignSdk {
    private static CampaignNotifyInterface mCallBackForCampaign;
    private static Context mContext = null;
    private static CampaignDBAdapter campaignDBAdapter;
    private static EventDBAdapter eventDBAdapter;
    private static LocalChangedReceiver mLocalChangedReceiver;
    /**
     * The application context the receiver was registered on, kept so that sdkDestroy unregisters
     * from the same context.
     */
    private static Context mReceiverContext;

    public static CampaignNotifyInterface getCampaignCallBack() {
        return mCallBackForCampaign;
    }

    public static CampaignDBAdapter getCampaignDBAdapter() {
        // Built lazily from whatever context initSDK last stored.
        if (campaignDBAdapter == null) {
            campaignDBAdapter = new CampaignDBAdapter(mContext);
        }
        return campaignDBAdapter;
    }

    public static void getCustomCampaignList(Context context, List<String> l, CustomCampaignTaskCallback callback) {
        CustomCampaignUtil.runGetCustomCampaignTask(context, l, callback);
    }

    public static int getNewListCampaignNumber() {
        // Returns 0 before initSDK and after sdkDestroy, because this method never creates the
        // adapter.
        return (campaignDBAdapter == null) ? 0 : campaignDBAdapter.queryCountByStatus();
    }

    public static void initSDK(Context context, CampaignNotifyInterface callback) {
        // A null context leaves every field untouched, including the previous callback.
        if (context == null) {
            return;
        }
        mContext = context;
        // Adapters survive repeated initSDK calls, but the callback is replaced each time.
        if (campaignDBAdapter == null) {
            campaignDBAdapter = new CampaignDBAdapter(mContext);
        }
        if (eventDBAdapter == null) {
            eventDBAdapter = new EventDBAdapter(mContext);
        }
        mCallBackForCampaign = callback;
        process();
    }

    /**
     * Always true.
     */
    @Deprecated
    public static boolean isCustomCampaignEnable(Context context) {
        return true;
    }

    /**
     * The locale receiver is registered once until sdkDestroy. Without a network the method returns early, so
     * the language check and polling only happen while online.
     */
    private static void process() {
        // The cache trim runs on every call, before the network check.
        new ImageCacheCleaner(ImageLoader.getPicturePath(mContext)).trim();

        /*
         * Listen for system locale changes.
         */
        if (mLocalChangedReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            mLocalChangedReceiver = new LocalChangedReceiver();
            // Registering on the application context keeps the registration independent of the
            // lifetime of the context passed to initSDK.
            mReceiverContext = mContext.getApplicationContext();
            mReceiverContext.registerReceiver(mLocalChangedReceiver, intentFilter);
        }

        if (!MobileInfoUtils.hasActiveNetwork(mContext)) {
            return;
        }

        // initializeTaskTime runs before the interval values are read below, so whatever it resets
        // is seen by this same check.
        if (MobileInfoUtils.isPublisherLanguageChanged(mContext)) {
            SdkPreferences.getInstance(mContext).initializeTaskTime();
        }

        /*
         * Poll server according to server interval config.
         */
        long pollInterval = 120;
        long lastTime = 0;
        // If reading preferences fails, the defaults (120 minutes, last time 0) are used, and they
        // make the check below pass.
        try {
            pollInterval = SdkPreferences.getInstance(mContext).getLong(SdkPreferences.CONNECT_SUCCESS_PROMOTION_INTERVALS_TIME, 120L);
            lastTime = SdkPreferences.getInstance(mContext).getLong(SdkPreferences.LAST_GET_PROMOTION_TASK_TIME, 0L);
        } catch (Exception e) {
            LogUtil.w(e);
            pollInterval = 120;
            lastTime = 0;
        }
        long currentTime = System.currentTimeMillis();

        // The interval is stored in minutes, so 120 becomes 120 * 60 * 1000 = 7,200,000 ms. With
        // lastTime 0 the difference is the whole current epoch time, so the tasks start.
        if (currentTime - lastTime >= pollInterval * 60 * 1000) {
            // Events are uploaded only when the adapter reports that some need uploading; the
            // promotion list is fetched whenever the interval has passed.
            if (eventDBAdapter.needUnloadEvents()) {
                SdkUploadEventTask.getUploadEventTask(mContext, true, null);
            }
            SdkGetPromotionListTask.getPromotionListTask(mContext, true, null, true);
        }
        // The current language is saved even when polling was not due, so the next language check
        // compares against it.
        MobileInfoUtils.setLastPublisherLanguage(mContext, MobileInfoUtils.getPublisherLanguage(mContext));
    }

    /**
     * Clears references, and the next initSDK builds new adapters. The receiver registered by
     * process() is unregistered.
     */
    public static void sdkDestroy() {
        if (mLocalChangedReceiver != null) {
            mReceiverContext.unregisterReceiver(mLocalChangedReceiver);
            mLocalChangedReceiver = null;
            mReceiverContext = null;
        }
        eventDBAdapter = null;
        campaignDBAdapter = null;
        mCallBackForCampaign = null;
    }
}
