/*
 * Shows a Facebook NativeAd in a layout chosen by the subclass. inflateAdView inflates that layout
 * through a cloned inflater whose factory swaps the headline and body TextViews for views that
 * save no text, and can strip the ad-choices row. onBindData fills the media, texts, icon and
 * ad-choices icon and collects the views meant to be tappable. onRegisterViewForInteraction later
 * hands that list to the ad, and clearAdData unregisters and destroys the ad and empties the list.
 * The boolean hooks let subclasses drop the media, title or body from the tappable set.
 */
package com.jallaren.cm.ad.facebook;

import android.content.Context;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.LayoutInflaterFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.library.ad.core.AbstractAdView;
import com.library.ad.util.AdLogger;
import com.jallaren.cm.utils.DebugLog;
import com.jallaren.cm.utils.DensityUtils;
import com.jallaren.mm.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFacebookNativeView extends AbstractAdView<NativeAd> implements AdListener {

    private NativeAd mNativeAd;
    /**
     * Filled by onBindData and read by onRegisterViewForInteraction; it is emptied only in
     * clearAdData.
     */
    private List<View> mClickableViews = new ArrayList<View>();

    public BaseFacebookNativeView(Context context) {
        super(context, "FB");
    }

    public BaseFacebookNativeView(Context context, AttributeSet attrs) {
        super(context, "FB", attrs);
    }

    @Override
    public void clearAdData() {
        // Unregistering comes before destroy so the ad is detached from the views it was
        // registered on; the list is cleared even when no ad is held.
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
            mNativeAd = null;
        }
        mClickableViews.clear();
    }

    /**
     * 媒体视图是否可点击
     */
    protected boolean mediaViewIsClickable() {
        return true;
    }

    /**
     * 标题是否可点击
     */
    protected boolean titleViewIsClickable() {
        return true;
    }

    /**
     * 描述是否可点击
     */
    protected boolean descriptionViewIsClickable() {
        return true;
    }

    protected abstract int getViewId();

    /**
     * 是否需要重新布局Ad choices图标控件
     * true表示需要
     * false表示不需要
     */
    protected boolean needRelayoutSymbol() {
        return false;
    }

    @Override
    protected final void inflateAdView() {
        Context context = getContext();
        // The factory is set on a clone, so the context's own inflater is left unchanged for other
        // layouts.
        LayoutInflater cloneInContext = LayoutInflater.from(context).cloneInContext(context);
        LayoutInflaterCompat.setFactory(cloneInContext, new AdTextViewFactory());
        cloneInContext.inflate(getViewId(), this);

        // Removes every child of the ad-choices container's parent, the container included, so
        // onBindData later finds no container and adds no AdChoicesView. The cover's parent then
        // drops its top padding and reuses the old top value on the other three sides, e.g. top 12
        // gives 12, 0, 12, 12.
        if (needRelayoutSymbol()) {
            View adChoicesContainer = findViewById(R.id.ad_choices_container);
            // 删除多余的布局
            ViewGroup top = (ViewGroup) adChoicesContainer.getParent();
            top.removeAllViews();

            View coverImageContainer = (View) findViewById(R.id.ad_cover_image_container).getParent();
            int padding = coverImageContainer.getPaddingTop();
            coverImageContainer.setPadding(padding, 0, padding, padding);

        }
    }

    @Override
    protected int[] layoutIds() {
        return new int[]{getViewId()};
    }


    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdClicked(Ad ad) {
        onAdClick();
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    protected void onBindData(NativeAd nativeAds) {
        mNativeAd = nativeAds;
        // The field is set before the check, so an unloaded ad is still held and later cleared;
        // the view is hidden, and nothing is bound or collected for clicks.
        if (mNativeAd == null || !mNativeAd.isAdLoaded()) {
            setVisibility(GONE);
            return;
        }
        mNativeAd.setMediaViewAutoplay(false);
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        if (adChoicesContainer != null) {
            AdChoicesView adChoicesView = new AdChoicesView(getContext(), mNativeAd, true);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adChoicesView);
        }

        FrameLayout coverImageContainer = (FrameLayout) findViewById(R.id.ad_cover_image_container);
        // A fresh media view replaces whatever the container held, so rebinding does not stack
        // media views.
        TouchGatedMediaView adMedia = new TouchGatedMediaView(getContext());
        coverImageContainer.removeAllViews();
        coverImageContainer.addView(adMedia);

        TextView headlineView = (TextView) findViewById(R.id.ad_headline);
        TextView bodyView = (TextView) findViewById(R.id.ad_body);

        final ImageView logoView = (ImageView) findViewById(R.id.ad_logo);
        Button callToActionView = (Button) findViewById(R.id.ad_call_to_action);

        adMedia.setFocusable(false);
        adMedia.setEnabled(false);
        adMedia.setAutoplay(true);

        callToActionView.setText(mNativeAd.getAdCallToAction());
        callToActionView.setVisibility(VISIBLE);

        headlineView.setText(mNativeAd.getAdTitle());
        bodyView.setText(mNativeAd.getAdBody());

        NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), logoView);

        NativeAd.Image coverImage = mNativeAd.getAdCoverImage();
        if (coverImage != null) {
            int width = coverImage.getWidth();
            int height = coverImage.getHeight();
            // Sizes the media to the screen width minus 32dp, keeping the cover's aspect ratio and
            // capping it at a third of the screen height. E.g. on a 1080x1920 screen where 32dp is
            // 96px, w = 984, and a 1200x628 cover gives h = 984 / 1200 * 628 = 514, below the cap
            // of 640. A zero cover width makes the ratio infinite, the int cast yields
            // Integer.MAX_VALUE, and the cap applies.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int paddings = DensityUtils.dpToPx(32.0F);

            int w = dm.widthPixels - paddings;
            int yMax = dm.heightPixels;
            int h = (int) (((double)w / width) * height);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, Math.min(h, yMax / 3));
            adMedia.setLayoutParams(layoutParams);
        }

        adMedia.setNativeAd(mNativeAd);
        // When the media is not clickable, the container stays out of the list and the media view
        // stops receiving touches. The call-to-action and icon are always added, so after a full
        // bind the list is never empty.
        if (mediaViewIsClickable()) {
            mClickableViews.add(coverImageContainer);
        } else {
            adMedia.touchEnabled = false;
        }
        if (titleViewIsClickable()) {
            mClickableViews.add(headlineView);
        }
        if (descriptionViewIsClickable()) {
            mClickableViews.add(bodyView);
        }
        mClickableViews.add(callToActionView);
        mClickableViews.add(logoView);
        // Routes the ad's click callback to onAdClicked, which reports it through onAdClick.
        mNativeAd.setAdListener(this);

    }

    @Override
    protected void onRegisterViewForInteraction() {
        if (mNativeAd != null) {
            AdLogger.log("点击延时, " + "准备绑定view, placeId:" + getPlaceId());
            // An empty list, as left by a bind that stopped at the unloaded-ad check, falls back
            // to registering the whole view.
            if (mClickableViews.size() > 0) {
                mNativeAd.registerViewForInteraction(this, mClickableViews);
            } else {
                mNativeAd.registerViewForInteraction(this);
            }
        }
    }

    private class TouchGatedMediaView extends MediaView {
        boolean touchEnabled = true;

        public TouchGatedMediaView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent) {
            // When touch is off, the event is not passed down at all and false is returned, so
            // neither the media view nor its children react.
            return touchEnabled && super.dispatchTouchEvent(motionEvent);
        }
    }

    private static class AdTextViewFactory implements LayoutInflaterFactory {

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            // Only plain TextView tags whose id is the headline or body are replaced; returning
            // null for the rest lets the inflater create them as usual. The attribute name is
            // matched without its namespace.
            if (name.equals("TextView")) {
                for (int i = 0; i < attrs.getAttributeCount(); i++) {
                    String attrName = attrs.getAttributeName(i);
                    if (attrName.equals("id")) {
                        int id = attrs.getAttributeResourceValue(i, -1);
                        if (id == R.id.ad_headline
                                || id == R.id.ad_body) {
                            DebugLog.log("AdTextView 需要替换广告控件");
                            return new AdTextView(context, attrs);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Headline and body of an ad: the ad's text is not saved with the view state, so a restored
     * screen never shows the text of an earlier ad.
     */
    private static class AdTextView extends TextView {
        AdTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setSaveEnabled(false);
        }
    }
}
