/*
 * Supplies customized-ad campaigns (campaign type 3) to a callback, either by fetching the list
 * from the server through SdkGetCustomListTask or by reading the local campaign database. The
 * fetch runs only when the last fetch time stored in SdkPreferences is older than the configured
 * interval. Both paths finish by querying CampaignDBAdapter for type 3, so after a successful
 * fetch the callback receives what the database holds at that moment. getCampaignUrl chooses the
 * address that the list is fetched from.
 */
package com.ixtetec.xp.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetec.CommonDefine;
import com.ixtetec.common.task.Task;
import com.ixtetec.common.test.LocalTest;
import com.ixtetec.xp.CustomCampaignTaskCallback;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.model.CampaignList;
import com.ixtetec.xp.task.SdkGetCustomListTask;

import java.util.List;

public class CustomCampaignUtil {

    /**
     * A non-empty customCampaignUrl from the local test parser overrides the normal URL, but only
     * when CommonDefine.ENABLE_EXTRA_TEST_FILE is set. The context argument is not used.
     */
    public static String getCampaignUrl(Context context) {
        String customListUrl;
        if (CommonDefine.ENABLE_EXTRA_TEST_FILE && !TextUtils.isEmpty(LocalTest.getInstance().getParser().customCampaignUrl)) {
            customListUrl = LocalTest.getInstance().getParser().customCampaignUrl;
        } else {
            customListUrl = Utils.getCustomListUrl();
        }
        return customListUrl;
    }


    public static void runGetCustomCampaignTask(final Context context,
            List<String> placementIds, final CustomCampaignTaskCallback callback) {
        // period is the minimum time between fetches in milliseconds, converted from a stored hour
        // count. validInterval holds the millisecond time of the last fetch and is 0 if none was
        // stored.
        long period, validInterval;
        try {
            // interval in hours, default 24
            period = SdkPreferences.getInstance(context).getLong(
                    SdkPreferences.CONNECT_SUCCESS_INTERVALS_TIME, 24L) * 3600 * 1000;
            validInterval = SdkPreferences.getInstance(context).getLong(
                    SdkPreferences.LAST_GET_CUSTOM_LIST_TIME, 0L);
        } catch (Exception e) {
            LogUtil.w(e);
            // 24h: 24 * 3600 * 1000
            period = 86400000L;
            validInterval = 0;
        }

        // With the default 24-hour period of 86,400,000 ms, a stored time of 0 always triggers a
        // fetch. A fetch made 2 hours ago is only 7,200,000 ms old, which is below the period, so
        // the database copy is used instead.
        if (System.currentTimeMillis() - validInterval > period) {
            LogUtil.i("invoke get custom list task");
            SdkGetCustomListTask.getCustomListTask(context, true, placementIds,
                    new Task.SpecificTaskListener() {

                        @Override
                        public void onInitializeTaskFail() {
                            if (callback != null) {
                                LogUtil.i("get custom list task failed, invoke callback");
                                callback.onFailure();
                            }
                        }

                        @Override
                        public void onInitializeTaskStart() {

                        }

                        @Override
                        public void onInitializeTaskSuccess() {
                            // A new adapter is created for each read. Without a callback, the task
                            // still runs but nothing is read back.
                            if (callback != null) {
                                CampaignDBAdapter adapter = new CampaignDBAdapter(
                                        context);
                                // campaign type 3: customized ad
                                CampaignList campaign = adapter
                                        .queryCampaignByType(3);
                                LogUtil
                                        .i("get custom list task success, invoke callback");
                                callback.onSuccess(campaign);
                            }
                        }

                        @Override
                        public void onTaskFinish() {

                        }
                    });
        } else {
            // Without a callback this branch does nothing, because there is no receiver for the
            // stored list.
            if (callback != null) {
                LogUtil.i("query custom list from DB");
                CampaignDBAdapter adapter = new CampaignDBAdapter(
                        context);
                CampaignList campaign = adapter
                        .queryCampaignByType(3);
                callback.onSuccess(campaign);
            }
        }
    }
}
