/*
 * Records clicks and impressions of customized ads (campaign type 3) in two ways. For Google
 * Analytics, hits go through GaFactory synchronously on the caller's thread. For the SDK's own
 * server, pending rows are inserted into the event and click databases on SdkExecutorService, and
 * SdkUploadEventTask is then started. Events without a campaign id are skipped on every path. The
 * single instance is created lazily and keeps the two database adapters built from the first
 * Context it receives, while each dispatch call uses its own Context for the app id, the upload
 * and analytics.
 */
package com.ixtetec.xp.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetec.xp.adaptor.GaFactory;
import com.ixtetec.xp.common.SdkExecutorService;
import com.ixtetec.xp.common.db.ClickDBAdapter;
import com.ixtetec.xp.common.db.EventDBAdapter;
import com.ixtetec.xp.common.model.AnalyticsInfo;
import com.ixtetec.xp.model.ClickInfo;
import com.ixtetec.xp.model.Event;
import com.ixtetec.xp.task.SdkUploadEventTask;

import java.util.ArrayList;
import java.util.List;

public class EventRecorderImpl {
    private static EventRecorderImpl instance = null;

    private ClickDBAdapter mClickDBAdapter;
    private EventDBAdapter mEventDBAdapter;

    private EventRecorderImpl(Context context) {
        mClickDBAdapter = new ClickDBAdapter(context);
        mEventDBAdapter = new EventDBAdapter(context);
    }

    public synchronized static EventRecorderImpl getInstance(Context context) {
        if (instance == null) {
            instance = new EventRecorderImpl(context);
        }

        return instance;
    }

    /**
     * Started each time rows are recorded. No listener is passed, so callers learn nothing about
     * the outcome.
     */
    private void uploadEventToXP(Context context) {
        LogUtil.i("Execute upload event task");
        SdkUploadEventTask.getUploadEventTask(context, true, null);
    }

    /**
     * Sends a single click hit labelled with the app name and no value. Any error from the
     * analytics layer is logged and swallowed, so a failed hit never reaches the caller.
     */
    public void dispatchClickEventToGA(Context context, Event event) {
        if (event == null) {
            LogUtil.i("event is null, return");
            return;
        }

        if (TextUtils.isEmpty(event.campaignId)) {
            LogUtil.i("event campaign id is empty, return");
            return;
        }

        try {
            GaFactory.instance().recordAndDispatchEvent(context,
                    new AnalyticsInfo(AnalyticsInfo.AD_CLICKS,
                            AnalyticsInfo.CUSTOM_CLICK,
                            event.appName, null));
            LogUtil.i("upload click event to GA");
        } catch (Throwable t) {
            LogUtil.w(t);
        }
    }

    /**
     * Returns as soon as the work is queued. The database writes and the upload happen later on
     * the executor thread, and failures there are only logged.
     */
    public void dispatchClickEventToXP(final Context context, final Event event) {
        if (event == null) {
            LogUtil.i("event is null, return");
            return;
        }

        if (TextUtils.isEmpty(event.campaignId)) {
            LogUtil.i("event campaign id is empty, return");
            return;
        }

        SdkExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    // campaign type 3: customized ad; event type 1: click
                    mEventDBAdapter.insertEvent(event.campaignId,
                            3,
                            1, EventDBAdapter.STATUS_PENDING, event.appName, Utils.getAppId(context),
                            "", "", event.placeId);

                    // Alongside the event row, a separate click record stores the package name,
                    // placement and current time, with both the campaign type and the real
                    // campaign type set to 3.
                    ClickInfo clickInfo = new ClickInfo();
                    clickInfo.setCampaignId(event.campaignId);
                    clickInfo.setCampaignType(3);
                    clickInfo.setRealCampaignType(3);
                    clickInfo.setClickTime(System.currentTimeMillis());
                    clickInfo.setPackageName(event.packageName);
                    clickInfo.setAppName(event.appName);
                    clickInfo.setPlacementId(event.placeId);
                    mClickDBAdapter.insert(clickInfo);

                    LogUtil
                            .i("record click event, " + event.campaignId + ", " + event.appName);
                    // The upload starts only after both inserts succeed. If either insert throws,
                    // the catch below skips the upload.
                    uploadEventToXP(context);
                } catch (Throwable t) {
                    LogUtil.w(t);
                }
            }
        });
    }

    /**
     * Wraps the single event in a list so it is counted like a batch of one.
     */
    public void dispatchShowEventToGA(Context context, Event event) {
        ArrayList<Event> list = new ArrayList<Event>();
        list.add(event);
        dispatchShowEventToGA(context, list);
    }

    public void dispatchShowEventToGA(Context context, List<Event> events) {
        try {
            if (events == null) {
                LogUtil.i("event list is null, return");
                return;
            }

            // Impressions are sent as one hit whose value is the number of events that have a
            // campaign id. For example, three events of which one lacks an id give a single hit
            // with value 2.
            long count = 0;
            for (Event event : events) {
                if (!TextUtils.isEmpty(event.campaignId)) {
                    count++;
                }
            }

            // An empty list, or a list in which no event has a campaign id, sends nothing.
            if (count > 0) {
                LogUtil.i("record and dispatch show event to GA, show count: " + count);
                GaFactory.instance().recordAndDispatchEvent(context,
                        new AnalyticsInfo(AnalyticsInfo.AD_SHOW,
                                AnalyticsInfo.CUSTOM_SHOW,
                                null, count));
            } else {
                LogUtil.i("count is no more than 0, return");
            }
        } catch (Throwable t) {
            LogUtil.i(t);
        }
    }

    /**
     * Wraps the single event in a list so that it shares the batch path below.
     */
    public void dispatchShowEventToXP(Context context, Event event) {
        ArrayList<Event> list = new ArrayList<Event>();
        list.add(event);
        dispatchShowEventToXP(context, list);
    }

    public void dispatchShowEventToXP(final Context context, final List<Event> events) {
        try {
            // Checked before queuing, so an empty batch neither writes rows nor starts an upload.
            if (events == null || events.size() == 0) {
                LogUtil.i("events is null or empty");
                return;
            }

            SdkExecutorService.submit(new Runnable() {

                @Override
                public void run() {
                    // Each event with a campaign id becomes its own pending show row. The upload
                    // then runs once for the whole batch, even when every event was skipped.
                    for (Event event : events) {
                        if (!TextUtils.isEmpty(event.campaignId)) {
                            // campaign type 3: customized ad; event type 0: show
                            mEventDBAdapter.insertEvent(event.campaignId,
                                    3,
                                    0, EventDBAdapter.STATUS_PENDING, event.appName, Utils.getAppId(context),
                                    "", "", event.placeId);
                            LogUtil.i("record show event: " + event.appName);
                        }
                    }

                    uploadEventToXP(context);
                }
            });
        } catch (Throwable t) {
            LogUtil.w(t);
        }
    }
}
