/*
 * Shows one Audience Network native ad inside this view. Binding inflates the ad layout into this
 * view and fills the title, body and call-to-action. It also adds the AdChoices icon, downloads
 * the icon image, and sizes the media view from the cover image. It then registers the whole view
 * for interaction and sets itself as the ad listener. A click callback is forwarded to
 * AdEventListener.onAdClicked with the stored position. clearAdData unregisters and destroys the
 * current ad.
 */
package com.nq.library.ad.manager.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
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
import com.nq.library.ad.R;
import com.nq.library.ad.manager.BaseAdView;

public class FacebookNativeAdView extends BaseAdView implements AdListener {

    private NativeAd mNativeAd;

    public FacebookNativeAdView(Context context) {
        super(context, null);
    }

    public FacebookNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAdData(Object adData) {
        // Any object that is neither null nor a NativeAd makes this cast throw ClassCastException.
        bindAdData((NativeAd) adData);
    }

    @Override
    public void clearAdData() {
        // The view is unregistered before the ad is destroyed, and the field is nulled so a second
        // call does nothing.
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    /**
     * A null ad hides this whole view and skips inflation and registration; a later ad shows it
     * again. An earlier, different ad is unregistered and destroyed first.
     */
    public void bindAdData(NativeAd nativeAd) {
        // Rebinding the same ad skips clearing, but the layout below is still rebuilt and the ad
        // is registered again.
        if (mNativeAd != nativeAd) {
            clearAdData();
        }
        this.mNativeAd = nativeAd;
        if (mNativeAd == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        this.mNativeAd.setMediaViewAutoplay(false);

        // The layout is inflated into this view, in place of an earlier ad's, so the findViewById
        // calls below search its children.
        removeAllViews();
        inflate(getContext(), R.layout.ad_unit_facebook_native, this);

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) findViewById(R.id.nativeAdCallToAction);
        // The layout is freshly inflated on each bind, so this container starts empty and receives
        // exactly one AdChoices icon.
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.adChoicesView_ll);

        // Add the AdChoices icon
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), mNativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Disabled and non-focusable, the media view does not handle focus or touches itself.
        nativeAdMedia.setFocusable(false);
        nativeAdMedia.setEnabled(false);
        nativeAdMedia.setAutoplay(true);

        nativeAdCallToAction.setText(mNativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);

        nativeAdTitle.setText(mNativeAd.getAdTitle());
        nativeAdBody.setText(mNativeAd.getAdBody());

        // Downloading and setting the ad icon.
        NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), nativeAdIcon);

        // Size the media view from the cover image.
        NativeAd.Image adCoverImage = mNativeAd.getAdCoverImage();
        // The media width is the screen width, and its height keeps the cover's aspect ratio but
        // is capped at a third of the screen height. On a 1080x1920 screen a 1200x628 cover gives
        // 1080/1200*628 = 565.2, cut to 565, which is below the cap of 640. A 600x800 cover gives
        // 1440 and is capped at 640. Without a cover image the media view keeps its layout size.
        if (adCoverImage != null) {
            int width = adCoverImage.getWidth();
            int height = adCoverImage.getHeight();
            // 取屏幕宽高, 计算要定死的媒体大小
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // Set MediaView's size to the calculated width and height
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth,
                    Math.min((int) (screenWidth / (double) width * height), screenHeight / 3));
            nativeAdMedia.setLayoutParams(params);
        }

        // Bind the ad to the media view.
        nativeAdMedia.setNativeAd(mNativeAd);

        // Registering this whole view makes taps anywhere in it count as ad interaction.
        mNativeAd.registerViewForInteraction(this);
        mNativeAd.setAdListener(this);
    }


//    ===============================================================================
//    ============================                     ==============================
//    ============================        回调方法      ==============================
//    ============================                     ==============================
//    ===============================================================================

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    /**
     * Only clicks are forwarded; the error and load callbacks above do nothing.
     */
    @Override
    public void onAdClicked(Ad ad) {
        if (mAdEventListener != null) {
            mAdEventListener.onAdClicked(mPosition);
        }
    }
}
