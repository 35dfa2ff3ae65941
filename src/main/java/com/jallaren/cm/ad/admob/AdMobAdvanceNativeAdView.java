package com.jallaren.cm.ad.admob;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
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
 * 描述：原生广告封装类
 */
public class AdMobAdvanceNativeAdView extends BaseAdView {

    /**
     * The ad view currently shown. It is replaced on every bind and released by clearAdData.
     */
    private FrameLayout mAdView;

    public AdMobAdvanceNativeAdView(Context context) {
        super(context);
    }

    public AdMobAdvanceNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Asset views must be registered before they are read back through the getters below. The icon
     * from getIcon() is used without a null check, so it must be present.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        // The icon goes into R.id.ad_logo, the same view that content ads use as their logo.
        adView.setIconView(adView.findViewById(R.id.ad_logo));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown. An empty list leaves the image view as the layout defines
        // it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.ad_logo));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Populate the ad view with the ad assets.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logo = nativeContentAd.getLogo();
        // The logo is optional, and its view is hidden when there is none.
        if (logo == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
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
            // Both ad kinds share R.layout.ad_advance_admob_default, so it must contain every id
            // looked up above.
            inflate(getContext(), R.layout.ad_advance_admob_default, mAdView);
            populateAppInstallAdView(nativeAppInstallAd, (NativeAppInstallAdView) mAdView);
        } else {
            mAdView = new NativeContentAdView(getContext());
            inflate(getContext(), R.layout.ad_advance_admob_default, mAdView);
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
