/*
 * Adapts the shared AdMob unified native request for the call-reminder feature. The base class
 * does the loading, this subclass forwards numeric failure codes to AdmobEventHelper, and it adds
 * one fixed analytics event whenever the network reports success.
 */
package com.library.caller.ad.Admob;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.library.ad.core.AdLoadCallback;
import com.library.ad.strategy.request.admob.AdMobUnifiedNativeBaseRequest;
import com.library.caller.analytics.EventLogger;

/**
 *  admob unifiednative 接入
 */

public class CallerAdmobUnifiedNativeRequest extends AdMobUnifiedNativeBaseRequest {
    public CallerAdmobUnifiedNativeRequest(String adId) {
        super(adId);
    }

    @Override
    protected void onErrorCode(int i) {
        // The code is passed through as received, with no mapping here.
        AdmobEventHelper.logAdmobError(i);
    }

    @Override
    protected void onRequestEvent(String eventId, AdLoadCallback<UnifiedNativeAd> callBack) {
        // Only the "network_success" event is counted as a fill, after the base handling.
        super.onRequestEvent( eventId,   callBack);
        if ("network_success".equals(eventId)) {
            EventLogger.logEvent("NQ CallReminder Ad Data", "NQ CallReminder Ad Request Success", "Fill Success");
        }
    }

}
