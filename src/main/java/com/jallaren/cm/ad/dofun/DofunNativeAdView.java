/*
 * Dofun ad view for the call list page. A click sends an analytics event, then forwards the adData
 * rendered by BaseDofunNativeAdView to a DofunAdLoader built with fixed id strings.
 */
package com.jallaren.cm.ad.dofun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dofunapps.ad.DofunAdLoader;
import com.library.ad.AdManager;
import com.jallaren.statistics.GAEvent;

public class DofunNativeAdView extends BaseDofunNativeAdView {

    public DofunNativeAdView(Context context) {
        super(context);
    }

    public DofunNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onClick(View v) {

        //statistics native ad click times
        GAEvent.sendGAEvent(null, "Dofun Ad Clicks", "Call List Page Dofun Ad Click", 0L, "");

        // Differs from the other Dofun views only in the event label and this second id string.
        DofunAdLoader.load(AdManager.getContext(), "1098", "6282").click(adData);

    }
}
