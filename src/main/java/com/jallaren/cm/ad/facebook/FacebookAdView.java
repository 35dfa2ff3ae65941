/*
 * Shows one Facebook native ad in one of two layouts, sizes its media to the cover image, and
 * reports one impression and each click to AdTracker, tagged with the layout type and order. The
 * layoutType constructor inflates the layout and arms two impression checks: a run two seconds
 * later, and a scroll listener that each global layout re-registers. bindAd then fills the views
 * and registers the whole view for clicks. Detaching from the window removes both listeners and
 * destroys the ad.
 */
package com.jallaren.cm.ad.facebook;

import android.view.MotionEvent;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.jallaren.cm.util.AppUtils;
import com.jallaren.cm.util.Logger;
import com.jallaren.mm.R;

public class FacebookAdView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, AdListener {
    private NativeAd nativeAd;

    private TextView titleView;
    private TextView bodyView;
    private MediaView mediaView;
    private Button ctaButton;

    private int layoutType;
    private ImageView iconView;
    private LinearLayout adChoicesContainer;

    private LinearLayout triggerContainer;
    /**
     * This is the position sent to AdTracker. It defaults to 1, and setOrder stores the given
     * index plus one, so index 0 also gives 1.
     */
    private int order = 1;
    /**
     * Set once the first impression is tracked and never reset, so a later bindAd tracks no new
     * impression.
     */
    private boolean impressionLogged = false;

    public FacebookAdView(Context context, int layoutType) {
        this(context, null);
        inflateLayout(layoutType);
    }

    /**
     * Inflates nothing, so the view fields stay null. bindAd relies on the fields set by the
     * layoutType constructor.
     */
    public FacebookAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void inflateLayout(int layoutType) {
        // Type 2 fills triggerContainer and leaves adChoicesContainer null, and type 0 does the
        // reverse. Any other value inflates nothing but still registers the listener and the
        // delayed check.
        switch (layoutType) {
        case 2:
            inflate(getContext(), R.layout.ad_facebook_trigger, this);
            iconView = (ImageView) findViewById(R.id.nativeAdIcon);
            titleView = (TextView) findViewById(R.id.nativeAdTitle);
            bodyView = (TextView) findViewById(R.id.nativeAdBody);
            mediaView = (MediaView) findViewById(R.id.nativeAdMedia);
            ctaButton = (Button) findViewById(R.id.nativeAdCallToAction);
            triggerContainer = (LinearLayout) findViewById(R.id.facebook_trigger);
            break;

        case 0:
            inflate(getContext(), R.layout.ad_unit_facebook, this);
            iconView = (ImageView) findViewById(R.id.nativeAdIcon);
            titleView = (TextView) findViewById(R.id.nativeAdTitle);
            bodyView = (TextView) findViewById(R.id.nativeAdBody);
            mediaView = (MediaView) findViewById(R.id.nativeAdMedia);
            ctaButton = (Button) findViewById(R.id.nativeAdCallToAction);
            adChoicesContainer = (LinearLayout) findViewById(R.id.adChoicesView_ll);
            break;

        default:
            break;
        }

        getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Checks visibility once after 2000 ms, even if no scroll ever happens.
        postDelayed(new LayoutRunnable(this), 2000L);
    }

    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * A null ad hides the view and leaves the current ad in place. Otherwise the previous ad is
     * destroyed before the new one is stored, and the view is shown. layoutType must match the one passed at
     * construction: type 0 needs the AdChoices container and type 2 needs the trigger container.
     */
    public void bindAd(int layoutType, NativeAd nativeAd) {

        if (nativeAd == null) {
            // 广告没法显示
            Logger.log("FacebookAdView", "FacebookAdView->FacebookAdView(): 广告没法显示");
            setVisibility(View.GONE);
            return;
        }
        destroyAd();
        setVisibility(View.VISIBLE);

        this.layoutType = layoutType;
        this.nativeAd = nativeAd;
        this.nativeAd.setAdListener(this);

        if (this.layoutType != 2) {
            AdChoicesView adChoicesView = new AdChoicesView(getContext(), this.nativeAd, true);
            // Clearing first keeps a rebind from stacking a second AdChoices view.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adChoicesView);
        }

        // 把广告中的 Video 设定为不可用
        mediaView.setFocusable(false);
        mediaView.setEnabled(false);
        mediaView.setAutoplay(true);

        ctaButton.setText(this.nativeAd.getAdCallToAction());
        ctaButton.setVisibility(VISIBLE);
        titleView.setText(this.nativeAd.getAdTitle());
        bodyView.setText(this.nativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), iconView);

        // Size the media view to the cover image.
        NativeAd.Image coverImage = this.nativeAd.getAdCoverImage();
        if (coverImage != null) {
            int imageWidth = coverImage.getWidth();
            int imageHeight = coverImage.getHeight();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // Width is the screen width, less 28dp for the trigger card. Height keeps the image
            // ratio but is capped at a third of the screen height. On a 1080×1920 screen with a
            // 1200×628 image, type 0 gives 1080/1200 × 628 = 565, which is under the cap of 640. A
            // zero image width with a nonzero height makes the ratio infinite, which casts to
            // Integer.MAX_VALUE, so the cap applies.
            int mediaViewWidth = screenWidth;
            if (this.layoutType == 2) {
                mediaViewWidth -= AppUtils.dipToPx(getContext(), 28.0F);
            }
            int proportionalHeight = (int) (((double) mediaViewWidth / imageWidth) * imageHeight);
            int mediaViewHeight = Math.min(proportionalHeight, screenHeight / 3);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mediaViewWidth, mediaViewHeight);
            mediaView.setLayoutParams(params);
        }

        mediaView.setNativeAd(this.nativeAd);
        // Register the whole view to listen for clicks.
        nativeAd.registerViewForInteraction(this);

        if (this.layoutType == 2) {
            // Only the trigger card forwards its taps this way. Type 0 relies on the view
            // registered for interaction alone.
            triggerContainer.setOnTouchListener(new TriggerTouchListener(this));
        }
    }

    public void recordImpressionIfVisible() {
        if (!impressionLogged) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int maxH = metrics.heightPixels;
            int[] point = new int[2];
            getLocationOnScreen(point);
            // Counts as visible when the view's top is at or above the bottom of the screen. With
            // 1920 px of height, a top at 2000 waits and a top at 1500 is tracked.
            if (point[1] <= maxH) {
                impressionLogged = true;
                AdTracker.trackImpression(layoutType, order);
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Tracked on every click, unlike the impression, which is tracked once.
        AdTracker.trackClick(layoutType, order);
    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing both listeners stops further scroll-driven impression checks. The ad is then
        // unregistered and destroyed.
        getViewTreeObserver().removeOnScrollChangedListener(this);
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        destroyAd();
        super.onDetachedFromWindow();
    }

    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onGlobalLayout() {
        // Removing before adding keeps a single scroll listener registered. This runs on every
        // global layout, and the layout listener stays until detach.
        getViewTreeObserver().removeOnScrollChangedListener(this);
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    public void onScrollChanged() {
        recordImpressionIfVisible();
    }

    public void setOrder(int order) {
        this.order = order+1;
    }

    /**
     * Checks for the impression once the first layout has settled.
     */
    private static class LayoutRunnable implements Runnable {
        private final FacebookAdView view;

        LayoutRunnable(FacebookAdView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.recordImpressionIfVisible();
        }
    }

    /**
     * Makes a tap anywhere on the trigger card a tap on the registered ad view.
     */
    private static class TriggerTouchListener implements View.OnTouchListener {
        private final FacebookAdView view;

        TriggerTouchListener(FacebookAdView view) {
            this.view = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_UP clicks the ad view. Returning true consumes every event this listener
            // gets, so the container's own touch handling does not run.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.performClick();
            }
            return true;
        }
    }
}
