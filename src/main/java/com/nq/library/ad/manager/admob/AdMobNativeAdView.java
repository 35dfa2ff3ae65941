/*
 * Hosts one AdMob native ad, either app-install or content, passed in as a Pair. A bind picks the
 * layout that matches the ad type and inflates it. It then registers that layout's asset views on
 * the native ad view, fills them from the ad, and attaches the ad object. Finally the filled
 * layout replaces this view's children. clearAdData destroys the current native view without
 * removing it from the hierarchy.
 */
package com.nq.library.ad.manager.admob;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.nq.library.ad.R;
import com.nq.library.ad.manager.BaseAdView;
import com.library.ad.util.AdLogger;

import java.util.List;

public class AdMobNativeAdView extends BaseAdView {

    private View mAdView;

    public AdMobNativeAdView(Context context) {
        super(context);
    }

    public AdMobNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAdData(Object adData) {
        // The generic cast is unchecked, and only the Pair type is checked here. A wrong element
        // type fails later, when first or second is read into a typed local.
        bindAdData((Pair<NativeAppInstallAd, NativeContentAd>) adData);
    }

    public void bindAdData(Pair<NativeAppInstallAd, NativeContentAd> dataMap) {
        NativeAppInstallAd appInstallAd = dataMap.first;
        NativeContentAd contentAd = dataMap.second;

        // With both ads null the current child and ad view are kept unchanged.
        if (appInstallAd == null && contentAd == null) {
            return;
        }
        // A content ad wins whenever one is present. For example, a pair holding both an install
        // ad and a content ad uses the content layout, and the install ad is ignored.
        boolean isInstall = contentAd == null;
        // The earlier ad view is destroyed. The new one is inflated without a parent and filled
        // first. Only then does it replace all existing children, so at most one ad view is attached.
        clearAdData();
        // The casts in the next lines depend on each layout's root view being the matching
        // NativeAppInstallAdView or NativeContentAdView.
        mAdView = inflate(getContext(), isInstall ? R.layout.ad_unit_admob_app_install : R.layout.ad_unit_admob_content, null);
        if (isInstall) {
            populateAppInstallAdView(appInstallAd, (NativeAppInstallAdView) mAdView);
        } else {
            populateContentAdView(contentAd, (NativeContentAdView) mAdView);
        }
        removeAllViews();
        addView(mAdView);
    }

    @Override
    public void clearAdData() {
        // The destroyed view is not removed here. It stays attached until the next successful bind
        // calls removeAllViews.
        if (mAdView != null) {
            ((NativeAdView) mAdView).destroy();
            mAdView = null;
        }
    }

    /**
     * Each setXxxView call tells the SDK which child shows which asset. These calls must come
     * before the getXxxView calls below, which read those registrations back.
     */
    private void populateAppInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        AdLogger.log("开始绑定原生App安装广告布局");

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

        // With an empty image list the image view keeps whatever its layout defines.
        List<NativeAd.Image> images = appInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Price, store and rating may be missing, so check before displaying them.
        if (appInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(appInstallAd.getPrice());
        }

        if (appInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(appInstallAd.getStore());
        }

        // INVISIBLE rather than GONE keeps the missing price, store or rating's space in the
        // layout, so the other assets do not shift.
        if (appInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(appInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(appInstallAd);

    }

    /**
     * Fills the content layout in the same order as the app-install path. Among the optional
     * assets only the logo is checked for null; the advertiser text is set as given.
     */
    private void populateContentAdView(NativeContentAd contentAd,
                                       NativeContentAdView adView) {
        AdLogger.log("开始绑定原生内容广告布局");

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        List<NativeAd.Image> images = contentAd.getImages();

        // As in the app-install path, an empty image list leaves the image view untouched.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = contentAd.getLogo();

        // A missing logo only hides its view and keeps its space, so the layout stays the same
        // with or without one.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(contentAd);
    }

}
