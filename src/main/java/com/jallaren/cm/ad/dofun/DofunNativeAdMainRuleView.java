/*
 * Dofun ad view for the rule page. A click sends an analytics event, then forwards the adData
 * rendered by BaseDofunNativeAdView to a DofunAdLoader built with fixed id strings.
 */
package com.jallaren.cm.ad.dofun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dofunapps.ad.DofunAdLoader;
import com.library.ad.AdManager;
import com.jallaren.statistics.GAEvent;

public class DofunNativeAdMainRuleView extends BaseDofunNativeAdView {
    public DofunNativeAdMainRuleView(Context context) {
        super(context);
    }

    public DofunNativeAdMainRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {

        //statistics native ad click times
        GAEvent.sendGAEvent(null, "Dofun Ad Clicks", "Rule Page Dofun Ad Click", 0L, "");

        // The event is sent before the click is forwarded, so it is recorded even if this call
        // throws.
        DofunAdLoader.load(AdManager.getContext(), "1098", "6284").click(adData);

    }
}
