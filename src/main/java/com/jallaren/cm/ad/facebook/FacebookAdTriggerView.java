/*
 * LinearLayout that reports ad clicks and a single impression to AdTracker, keyed by position and
 * order. On a global layout it registers itself as a scroll listener, and each scroll checks
 * whether the view's top has reached the screen. Detaching removes both listeners and destroys any
 * held NativeAd.
 */
package com.jallaren.cm.ad.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookAdTriggerView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, AdListener {
    private NativeAd nativeAd;
    private int order = 1;
    private int position;
    private boolean reported = false;

    public FacebookAdTriggerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrder(int order) {
        // Stores a 1-based order: setOrder(0) gives 1, which matches the default.
        this.order = order + 1;
    }

    public void releaseAd() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listeners are removed before the ad is released, so no scroll callback reaches a
        // view that is being torn down.
        getViewTreeObserver().removeOnScrollChangedListener(this);
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        releaseAd();
        super.onDetachedFromWindow();
    }

    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {
        AdTracker.trackClick(position, order);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onScrollChanged() {
        checkVisibility();
    }

    public void checkVisibility() {
        if (!reported) {
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            int[] screenLocation = new int[2];
            getLocationOnScreen(screenLocation);
            // Only the top edge is compared, in screen coordinates. Any y at or above the bottom
            // edge counts, including a negative y above the screen. reported makes this fire at
            // most once.
            if (screenLocation[1] <= screenHeight) {
                reported = true;
                AdTracker.trackImpression(position, order);
            }
        }
    }


    @Override
    public void onGlobalLayout() {
        // Removing before adding keeps repeated layout passes from registering the listener more
        // than once.
        getViewTreeObserver().removeOnScrollChangedListener(this);
        getViewTreeObserver().addOnScrollChangedListener(this);
    }
}
