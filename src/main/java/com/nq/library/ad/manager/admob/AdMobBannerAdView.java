/*
 * Ad view that hosts a single AdMob banner as its only child. Binding a different banner destroys
 * the earlier one. clearAdData destroys the current banner but leaves it attached until the next
 * bind removes all children.
 */
package com.nq.library.ad.manager.admob;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdView;
import com.nq.library.ad.manager.BaseAdView;

public class AdMobBannerAdView extends BaseAdView {

    private AdView mAdView;

    public AdMobBannerAdView(Context context) {
        super(context, null);
    }

    public AdMobBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void clearAdData() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public void bindAdData(Object adData) {
        // Any object that is not an AdView makes this cast throw ClassCastException.
        bindAdData((AdView) adData);
    }

    /**
     * Each call replaces the earlier banner child with the new one; an earlier, different banner is
     * destroyed.
     */
    public void bindAdData(AdView adView) {
        if (mAdView != adView) {
            clearAdData();
        }
        this.mAdView = adView;
        removeAllViews();
        addView(mAdView);
    }

}
