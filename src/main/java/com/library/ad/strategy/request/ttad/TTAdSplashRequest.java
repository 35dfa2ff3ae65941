/*
 * Builds a splash ad request for one unit id, registered with the base request under the "CSJ"
 * label. On load it gets the SDK's ad manager, creates an ad native object for the app context,
 * and builds an ad slot.
 */
package com.library.ad.strategy.request.ttad;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.library.ad.AdEnvironment;
import com.library.ad.core.BaseAdRequest;
import com.library.ad.util.ScreenUtils;

public class TTAdSplashRequest extends BaseAdRequest {

    public TTAdSplashRequest(@NonNull String unitId) {
        super("CSJ", unitId);
    }

    @Override
    public boolean performLoad(int adNum) {
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.createAdNative(AdEnvironment.getContext());
        // The slot requests images sized to the full screen, using ScreenUtils' width and height
        // read at call time.
        new AdSlot.Builder()
                .setCodeId(getUnitId())
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                .build();
        // Returns true on every call; adNum is never read.
        return true;
    }
}
