/*
 * Requests an AdColony interstitial for a single zone. performLoad configures the AdColony SDK
 * with the app id and the unit id as its only zone, then asks for an interstitial on that zone.
 * The listener's callbacks have empty bodies, and performLoad returns true as soon as the request
 * is issued.
 */
package com.library.ad.strategy.request.adcolony;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.library.ad.core.BaseAdRequest;

public class AdInterstitialRequest extends BaseAdRequest {

    public AdInterstitialRequest(@NonNull String unitId) {
        // The unit id is also used as the AdColony zone id in performLoad.
        super("ADC", unitId);
    }

    @Override
    public boolean performLoad(int adNum) {
        // Configure runs on every load, reading the context and app id from AdColonySetup and
        // registering a one-element zone array holding only this unit's zone.
        AdColony.configure(AdColonySetup.context(), AdColonySetup.appId, new String[]{getUnitId()});
        AdColonyInterstitialListener adColonyInterstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
            }

            @Override
            public void onOpened(AdColonyInterstitial adColonyInterstitial) {
            }

            @Override
            public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
            }

            @Override
            public void onExpired(AdColonyInterstitial adColonyInterstitial) {
            }

            @Override
            public void onClosed(AdColonyInterstitial adColonyInterstitial) {
            }

            @Override
            public void onClicked(AdColonyInterstitial adColonyInterstitial) {
            }

            @Override
            public void onIAPEvent(AdColonyInterstitial adColonyInterstitial, String str, int i) {
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial adColonyInterstitial) {
            }
        };
        // The SDK delivers the outcome through the listener, so the true returned below means only
        // that the request was sent, not that it was filled.
        AdColony.requestInterstitial(getUnitId(), adColonyInterstitialListener);
        return true;
    }
}
