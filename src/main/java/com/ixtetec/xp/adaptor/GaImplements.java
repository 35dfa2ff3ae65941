/*
 * Sends analytics events through a single cached Tracker and pushes queued hits out on request.
 * recordEvent builds the tracker lazily via getTracker, converts the event with hit2Map and sends
 * it. recordAndDispatchEvent runs recordEvent and then dispatchEvent. Each public method catches
 * and logs its exceptions instead of passing them to the caller.
 */
package com.ixtetec.xp.adaptor;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetec.CommonDefine;
import com.ixtetec.xp.common.model.AnalyticsInfo;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class GaImplements implements GaAdaptor {
	
	private static Tracker appTracker;
	

	/**
	 * The constructor is package-private, so instances come from same-package code such as
	 * GaFactory.
	 */
	GaImplements()
	{
	}

   private synchronized static Tracker getTracker(Context context) {
        if (appTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            if (CommonDefine.PRINT_LOG) {
                analytics.getLogger().setLogLevel(0);
            }
            String trackingId = Utils.getTrackerId(context);
            // An empty ID returns null without caching anything, so the next call tries again, and
            // recordEvent skips sending.
            if (TextUtils.isEmpty(trackingId)) {
                return null;
            }
            Tracker tracker = analytics.newTracker(trackingId);
            tracker.enableExceptionReporting(true);
            appTracker = tracker;
        }
        return appTracker;
    }

    private static Map<String, String> hit2Map(AnalyticsInfo analyticsInfo) {
        // A null event yields an empty map rather than a built hit.
        if (analyticsInfo == null) return new HashMap<String, String>();

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(analyticsInfo.getCategory()).setAction(analyticsInfo.getAction());

        // Label and value are optional, and the value is narrowed with longValue().
        if (analyticsInfo.getLabel() != null) eventBuilder.setLabel(analyticsInfo.getLabel());
        if (analyticsInfo.getValue() != null) eventBuilder.setValue(analyticsInfo.getValue().longValue());

        return eventBuilder.build();
    }

	@Override
	public void dispatchEvent(Context context) {
		try {
			LogUtil.i("dispatchEvent");
			GoogleAnalytics.getInstance(context).dispatchLocalHits();
		} catch (Throwable e) {
			LogUtil.w(e);
		}
	}
	
	@Override
	public synchronized void recordAndDispatchEvent(Context context,AnalyticsInfo analyticsInfo)
	{
		try{
			recordEvent(context,analyticsInfo);
			// Dispatch comes after recording so that the hit just sent can be included in the
			// push.
			dispatchEvent(context);
		}catch (Exception e) {
			LogUtil.w(e);
		}
	}
	
	@Override
	public void recordEvent(Context context,AnalyticsInfo analyticsInfo) {
		try {
			// A null analyticsInfo throws here, and the exception is caught and logged below.
			LogUtil.i("recordEvent:" + analyticsInfo.getCategory());
			Tracker tracker = getTracker(context);
			if(tracker != null)tracker.send(hit2Map(analyticsInfo));
		}catch (Exception e) {
			LogUtil.w(e);
		}
	}
}
