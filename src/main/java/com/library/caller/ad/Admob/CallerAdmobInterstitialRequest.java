/*
 * Adapts the shared AdMob interstitial request for the call-reminder feature. Numeric failure
 * codes are handed to AdmobEventHelper, and each request event first passes through the base class
 * before a successful fill is logged to EventLogger.
 */
package com.library.caller.ad.Admob;

import com.google.android.gms.ads.InterstitialAd;
import com.library.ad.core.AdLoadCallback;
import com.library.ad.strategy.request.admob.AdMobInterstitialAdBaseRequest;
import com.library.caller.analytics.EventLogger;

/**
 *  admob 插屏广告 适配
 */

public class CallerAdmobInterstitialRequest extends AdMobInterstitialAdBaseRequest {
    private  AdMobInterstitialAdBaseRequest  interstitialRequest =null;
    public CallerAdmobInterstitialRequest(String adId) {
        super(adId);
    }

    @Override
    protected void onErrorCode(int i) {
        // The raw integer code is forwarded unchanged; this class does not interpret it.
        AdmobEventHelper.logAdmobError(i);
    }

    @Override
    protected void onRequestEvent(String eventId, AdLoadCallback<InterstitialAd> callBack) {
        // Only the "network_success" event is counted as a fill, after the base handling.
        super.onRequestEvent(eventId, callBack);
        if ("network_success".equals(eventId)) {
            EventLogger.logEvent("NQ CallReminder Ad Data", "NQ CallReminder Ad Request Success", "Fill Success");
        }
    }
}
