/*
 * Renders one Facebook native ad with icon, title, body, call-to-action button, AdChoices view and
 * a media view sized to the cover image. bindAdData inflates the native layout into this view,
 * fills it, hands the ad to the media view, registers the whole view for clicks and listens for ad
 * events. Clicks reach the inherited mAdEventListener with mPosition, and clearAdData releases the
 * ad.
 */
package com.jallaren.cm.ad.facebook;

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
import com.jallaren.mm.R;
import com.nq.library.ad.manager.BaseAdView;

/**
 *  描述：Facebook 原生广告渲染控件
 */
public class FacebookNativeAdView extends BaseAdView  implements AdListener{

    private NativeAd mNativeAd;

    public FacebookNativeAdView(Context context) {
        super(context, null);
    }

    public FacebookNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAdData(NativeAd data) {
        mNativeAd  = data;
        // A null ad is stored and the view hidden. Nothing is inflated or registered.
        if (mNativeAd == null) {
            // 广告没法显示
            setVisibility(View.GONE);
            return;
        }
        //设置成手动播放
        mNativeAd.setMediaViewAutoplay(false);

        inflate(getContext(), R.layout.ad_unit_facebook_native, this);

        ImageView iconView = (ImageView) findViewById(R.id.nativeAdIcon);
        TextView titleView = (TextView) findViewById(R.id.nativeAdTitle);
        TextView bodyView = (TextView) findViewById(R.id.nativeAdBody);
        MediaView mediaView = (MediaView) findViewById(R.id.nativeAdMedia);
        Button ctaButton = (Button) findViewById(R.id.nativeAdCallToAction);
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.adChoicesView_ll);

        // Each bind adds a new AdChoices view to the container found in the inflated layout.
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), mNativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // 把广告中的 Video 设定为不可用
        mediaView.setFocusable(false);
        mediaView.setEnabled(false);
        mediaView.setAutoplay(true);

        ctaButton.setText(mNativeAd.getAdCallToAction());
        ctaButton.setVisibility(VISIBLE);
        titleView.setText(mNativeAd.getAdTitle());
        bodyView.setText(mNativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), iconView);

        // Size the media view to the cover image.
        NativeAd.Image coverImage = mNativeAd.getAdCoverImage();
        if (coverImage != null) {
            int imageWidth = coverImage.getWidth();
            int imageHeight = coverImage.getHeight();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // The media view takes the full screen width and keeps the image's height ratio,
            // capped at a third of the screen height. On a 720×1280 screen, a 1200×1200 image
            // gives 720/1200 × 1200 = 720, which is over the cap of 426, so the height is 426. The
            // double division keeps fractions until the final cast truncates.
            int mediaViewWidth = screenWidth;
            int proportionalHeight = (int) (((double)mediaViewWidth / imageWidth) * imageHeight);
            int mediaViewHeight = Math.min(proportionalHeight, screenHeight / 3);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mediaViewWidth, mediaViewHeight);
            mediaView.setLayoutParams(params);
        }

        mediaView.setNativeAd(mNativeAd);
        // Register the whole view to listen for clicks.
        mNativeAd.registerViewForInteraction(this);
        mNativeAd.setAdListener(this);
    }

    @Override
    public void bindAdData(Object data) {
        bindAdData((NativeAd) data);
    }

    @Override
    public void clearAdData() {
        // Unregisters the view before destroying the ad. Nulling the field makes a second call do
        // nothing.
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

        // Forwarded only when the inherited listener is set, with this view's mPosition.
        if (mAdEventListener != null) {
            mAdEventListener.onAdClicked(mPosition);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }
}
