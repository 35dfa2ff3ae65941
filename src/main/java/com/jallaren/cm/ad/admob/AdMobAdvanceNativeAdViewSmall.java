package com.jallaren.cm.ad.admob;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jallaren.mm.R;
import com.nq.library.ad.manager.BaseAdView;

import java.util.List;

/**
 * AdMob 原生广告的小尺寸显示控件
 */
public class AdMobAdvanceNativeAdViewSmall extends BaseAdView {

    /**
     * The ad view currently shown. It is replaced on every bind and released by clearAdData.
     */
    private FrameLayout mAdView;

    public AdMobAdvanceNativeAdViewSmall(Context context) {
        super(context);
    }

    public AdMobAdvanceNativeAdViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In this small layout the icon uses R.id.ad_image, and no large image is set. The icon from
     * getIcon() is used without a null check, so it must be present.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_image));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Content ads show no logo here, only the first image if there is one.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Populate the ad view with the ad assets.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        // An empty image list leaves the image view as the layout defines it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * The pair's first holds the app-install ad and its second the content ad. If both are set, the content ad
     * wins. If both are null, the current view is kept.
     */
    public void bindAdData(Pair<NativeAppInstallAd, NativeContentAd> adResult) {
        NativeAppInstallAd nativeAppInstallAd = adResult.first;
        NativeContentAd nativeContentAd = adResult.second;
        if (nativeAppInstallAd == null && nativeContentAd == null) {
            return;
        }

        boolean isAppInstallAd = nativeContentAd == null;
        if (isAppInstallAd) {
            mAdView = new NativeAppInstallAdView(getContext());
            // Both ad kinds share R.layout.ad_admob_view_100, so it must contain every id looked
            // up above.
            inflate(getContext(), R.layout.ad_admob_view_100, mAdView);
            populateAppInstallAdView(nativeAppInstallAd, (NativeAppInstallAdView) mAdView);
        } else {
            mAdView = new NativeContentAdView(getContext());
            inflate(getContext(), R.layout.ad_admob_view_100, mAdView);
            populateContentAdView(nativeContentAd, (NativeContentAdView) mAdView);
        }

        // Old children are removed first, so only one ad view is ever attached.
        removeAllViews();
        addView(mAdView);
    }

    @Override
    public void bindAdData(Object data) {
        bindAdData((Pair<NativeAppInstallAd, NativeContentAd>) data);
    }

    @Override
    public void clearAdData() {
        // destroy() is called on the view before the reference is dropped. A second call does nothing
        // while mAdView is null.
        if (mAdView != null) {
            ((NativeAdView)mAdView).destroy();
            mAdView = null;
        }
    }
}
