/*
 * Renders one Facebook native ad as a banner with icon, title, body, call-to-action button and
 * AdChoices view, with media autoplay turned off. bindAdData inflates the banner layout into this
 * view, fills it, registers the whole view for clicks and listens for ad events. Clicks reach the
 * inherited mAdEventListener with mPosition, and clearAdData releases the ad.
 */
package com.jallaren.cm.ad.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.jallaren.mm.R;
import com.nq.library.ad.manager.BaseAdView;

/**
 * 描述：Facebook banner广告渲染控件
 */
public class FacebookBannerAdView extends BaseAdView implements AdListener{

    private NativeAd mNativeAd;

    public FacebookBannerAdView(Context context) {
        super(context, null);
    }

    public FacebookBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null ad is stored too, so the view is hidden and a later clearAdData has nothing to
     * release.
     */
    public void bindAdData(NativeAd nativeAd) {
        this.mNativeAd = nativeAd;
        if (mNativeAd == null) {
            // 广告没法显示
            setVisibility(View.GONE);
            return;
        }
        //设置成手动播放
        mNativeAd.setMediaViewAutoplay(false);

        // Inflation attaches the layout to this view, so the lookups below search its new
        // children.
        inflate(getContext(), R.layout.ad_unit_facebook_banner_100, this);

        ImageView iconView = (ImageView) findViewById(R.id.nativeAdIcon);
        TextView titleView = (TextView) findViewById(R.id.nativeAdTitle);
        TextView bodyView = (TextView) findViewById(R.id.nativeAdBody);
        Button ctaButton = (Button) findViewById(R.id.nativeAdCallToAction);
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.adChoicesView_ll);

        AdChoicesView adChoicesView = new AdChoicesView(getContext(), mNativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        ctaButton.setText(mNativeAd.getAdCallToAction());
        titleView.setText(mNativeAd.getAdTitle());
        bodyView.setText(mNativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), iconView);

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

        // Clicks are forwarded only when a listener is set, with this view's mPosition.
        if (mAdEventListener != null) {
            mAdEventListener.onAdClicked(mPosition);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }
}
