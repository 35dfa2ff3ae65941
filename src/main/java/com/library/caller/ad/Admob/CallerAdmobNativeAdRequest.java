/*
 * Adapts the shared AdMob native request for the call-reminder feature. Failure codes are sent to
 * AdmobEventHelper, and a successful fill is logged as an analytics event after the base class has
 * processed the request event.
 */
package com.library.caller.ad.Admob;

import android.util.Pair;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.library.ad.core.AdLoadCallback;
import com.library.ad.strategy.request.admob.AdMobNativeBaseRequest;
import com.library.caller.analytics.EventLogger;

/**
 *  admob  native 适配
 */

public class CallerAdmobNativeAdRequest extends AdMobNativeBaseRequest {


    public CallerAdmobNativeAdRequest(String adId) {
        super(adId);
    }

    @Override
    protected void onErrorCode(int i) {
        AdmobEventHelper.logAdmobError(i );
    }

    /**
     * The callback carries a pair of the two native formats, app-install and content; this
     * override reads only the event id and never touches the pair.
     */
    @Override
    protected void onRequestEvent(String eventId, AdLoadCallback<Pair<NativeAppInstallAd, NativeContentAd>> callBack) {
        // Only the "network_success" event is counted as a fill, after the base handling.
        super.onRequestEvent(eventId, callBack);
        if ("network_success".equals(eventId)) {
            EventLogger.logEvent("NQ CallReminder Ad Data", "NQ CallReminder Ad Request Success", "Fill Success");
        }
    }

}
