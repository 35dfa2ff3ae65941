/*
 * Requests a banner-size AdColony ad view for a single zone. performLoad configures the SDK with
 * the app id and the unit id as its only zone, then requests a view of size BANNER. The listener's
 * callbacks have empty bodies, and performLoad reports true once the request is sent.
 */
package com.library.ad.strategy.request.adcolony;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.library.ad.core.BaseAdRequest;

public class AdcolonyBannerRequest extends BaseAdRequest {

    public AdcolonyBannerRequest(@NonNull String unitId) {
        super("ADC", unitId);
    }

    @Override
    public boolean performLoad(int adNum) {
        // Configure runs on every load, with this unit's id as the single zone.
        AdColony.configure(AdColonySetup.context(), AdColonySetup.appId, new String[]{getUnitId()});
        AdColonyAdViewListener adColonyAdViewListener = new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView adColonyAdView) {
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
            }

            @Override
            public void onOpened(AdColonyAdView adColonyAdView) {
            }

            @Override
            public void onClosed(AdColonyAdView adColonyAdView) {
            }

            @Override
            public void onLeftApplication(AdColonyAdView adColonyAdView) {
            }

            @Override
            public void onClicked(AdColonyAdView adColonyAdView) {
            }
        };
        // The zone requested here is the same unit id passed to configure above, and
        // AdColonyAdSize.BANNER fixes the size of the returned view.
        AdColony.requestAdView(getUnitId(), adColonyAdViewListener, AdColonyAdSize.BANNER);
        return true;
    }
}
