/*
 * Adapts the shared AdMob banner request for the call-reminder feature. Failure codes go to
 * AdmobEventHelper, and a successful network fill is logged as an analytics event once the base
 * class has handled the request event.
 */
package com.library.caller.ad.Admob;

import com.google.android.gms.ads.AdView;
import com.library.ad.core.AdLoadCallback;
import com.library.ad.strategy.request.admob.AdMobBannerBaseRequest;
import com.library.caller.analytics.EventLogger;

/**
 *  admob banner 适配
 */

public class CallerAdmobBannerRequest extends AdMobBannerBaseRequest {
    public CallerAdmobBannerRequest(String adId) {
        super(adId);
    }

    @Override
    protected void onErrorCode(int i) {
        AdmobEventHelper.logAdmobError(i );
    }

    @Override
    protected void onRequestEvent(String eventId, AdLoadCallback<AdView> callBack) {
        super.onRequestEvent(eventId,   callBack);
        if ("network_success".equals(eventId)) {
            EventLogger.logEvent("NQ CallReminder Ad Data", "NQ CallReminder Ad Request Success", "Fill Success");
        }
    }
}
