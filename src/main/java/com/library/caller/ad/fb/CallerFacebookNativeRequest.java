/*
 * Adapts the shared Facebook native request for the call-reminder feature. Each ad error goes to
 * the base class and then to FacebookEventHelper, and each request event goes to the base class
 * before a successful fill is logged as one analytics event.
 */
package com.library.caller.ad.fb;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.library.ad.core.AdLoadCallback;
import com.library.ad.strategy.request.facebook.FacebookNativeAdBaseRequest;
import com.library.caller.analytics.EventLogger;

/**
 *  facebook  native 广告 适配
 */

public class CallerFacebookNativeRequest extends FacebookNativeAdBaseRequest {

    public CallerFacebookNativeRequest(String placementId) {
        super(placementId);
    }

    @Override
    protected void onAdError(AdError adError) {
        // The base class handles the error first; the helper then receives the same AdError object
        // for reporting.
        super.onAdError(adError);
        FacebookEventHelper.logFacebookError(adError);
    }

    @Override
    protected void onRequestEvent(String eventId, AdLoadCallback<NativeAd> adLoadCallback) {
        // Only the "network_success" event is counted as a fill, after the base handling.
        super.onRequestEvent(eventId, adLoadCallback);
        if ("network_success".equals(eventId)) {
            EventLogger.logEvent("NQ CallReminder Ad Data", "NQ CallReminder Ad Request Success", "Fill Success");
        }
    }
}
