/*
 * Shows a Facebook NativeAd in the ad_facebook_trigger layout, which is inflated once in initView.
 * renderAd hides the view when the ad is null or not loaded. Otherwise it fills the title, body,
 * icon and call to action, adds a MediaView sized from the cover image and an AdChoicesView, then
 * registers the whole view for interaction. Clicks reach BaseAdView's callback with the position,
 * and release, which BaseAdView calls on detach, unregisters and destroys the ad.
 */
package com.jallaren.cm.ad.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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
import com.library.ad.core.BaseAdView;
import com.jallaren.cm.util.AppUtils;
import com.jallaren.mm.R;

public class FacebookNativeAdTriggerView extends BaseAdView<NativeAd> implements AdListener {

    private NativeAd nativeAd;

    public FacebookNativeAdTriggerView(Context context) {
        super(context, null);
    }

    public FacebookNativeAdTriggerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        View.inflate(getContext(), R.layout.ad_facebook_trigger, this);
    }

    @Override
    protected void renderAd(final NativeAd nativeAd) {

        // The ad is stored before the check, so release sees whatever was last passed in.
        this.nativeAd = nativeAd;
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            setVisibility(GONE);
            return;
        }
        this.nativeAd = nativeAd;
        nativeAd.setMediaViewAutoplay(false);
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            setVisibility(GONE);
            return;
        }
        FrameLayout adMedia = (FrameLayout) findViewById(R.id.nativeAdMedia);
        // The MediaView and the AdChoicesView are created in code on each render and added to
        // placeholder containers from the layout.
        MediaView mMediaView = new MediaView(getContext());
        adMedia.addView(mMediaView);
        LinearLayout adChoicesView_ll = (LinearLayout) findViewById(R.id.adChoicesView_ll);
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        adChoicesView_ll.addView(adChoicesView);

        TextView nativeAdTitle = (TextView) findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) findViewById(R.id.nativeAdBody);
        ImageView nativeAdIcon = (ImageView) findViewById(R.id.nativeAdIcon);
        TextView nativeAdCallToAction = (TextView) findViewById(R.id.nativeAdCallToAction);

        mMediaView.setFocusable(false);
        mMediaView.setEnabled(false);
        mMediaView.setAutoplay(true);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        // Without a cover image, the MediaView keeps the default params it got from addView.
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        if (adCoverImage != null) {
            int width = adCoverImage.getWidth();
            int height = adCoverImage.getHeight();
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int myWidth = displayMetrics.widthPixels - AppUtils.dipToPx(getContext(), 32.0F);
            int myHeight = displayMetrics.heightPixels;
            // The width is the screen width minus 32dp, and the height scales by the image's
            // ratio, capped at one third of the screen height. Example: a 1080x1920 screen at
            // density 3 gives myWidth = 984, and a 1200x628 image gives 514, under the 640 cap. A
            // zero width yields infinity, which the int cast turns into Integer.MAX_VALUE, so the
            // cap applies.
            int adHeight = (int) ((double) myWidth / width * height);
            int suitHeight = Math.min(adHeight, myHeight / 3);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(myWidth, suitHeight);
            mMediaView.setLayoutParams(params);
        }
        mMediaView.setNativeAd(nativeAd);
        // The listener is set after registration, so clicks anywhere on the view arrive at
        // onAdClicked.
        nativeAd.registerViewForInteraction(this);
        nativeAd.setAdListener(this);

    }

    @Override
    public void release() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {
        // callback is null after detach, because BaseAdView clears it.
        if (callback != null) {
            callback.onAdClick(position);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
