/*
 * Binds a DuNativeAd to a view whose layout comes from the subclass. onBindData fills the cover
 * image, icon, headline, body and call-to-action from the ad, then registers those views for
 * interaction and sets this view as the ad's listener. Images arrive asynchronously through
 * AdImageLoader and are set only when a bitmap is present. Clicks reported by the ad reach onClick
 * and are forwarded to onAdClick, while the load and error callbacks do nothing. clearAdData only
 * drops the held reference.
 */
package com.jallaren.cm.ad.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdView;
import com.library.ad.data.net.AdImageLoader;
import com.jallaren.cm.ad.config.FitWidthImageView;
import com.jallaren.mm.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBaiduNativeAdView extends AbstractAdView<DuNativeAd> implements DuAdListener {

    /**
     * Ad bound by the last onBindData. It is protected so subclasses can read it, and it is null
     * after clearAdData.
     */
    protected DuNativeAd mNativeAd;

    public BaseBaiduNativeAdView(Context context) {
        super(context, "DU");
    }

    public BaseBaiduNativeAdView(Context context, AttributeSet attrs) {
        super(context, "DU", attrs);
    }

    @Override
    public void clearAdData() {
        if (mNativeAd != null) {
            mNativeAd = null;
        }
    }

    /**
     * Layout resource for the subclass; layoutIds returns it as a one-element array.
     */
    protected abstract int getViewId();

    @Override
    protected final void inflateAdView() {
        inflate(getContext(), getLayoutId(), this);
    }

    @Override
    protected int[] layoutIds() {
        return new int[] { getViewId() };
    }

    @Override
    public void onAdLoaded(DuNativeAd nativeAd) {

    }

    @Override
    public void onError(DuNativeAd nativeAd, AdError adError) {

    }

    @Override
    public void onClick(DuNativeAd nativeAd) {
        onAdClick();
    }

    @Override
    public void onBindData(DuNativeAd nativeAds) {
        mNativeAd = nativeAds;

        FrameLayout coverImageContainer = (FrameLayout) findViewById(R.id.ad_cover_image_container);

        // The cover is a view created in code and added to the container at full width and wrapped
        // height, so the layout only has to supply the FrameLayout.
        final FitWidthImageView coverImage = new FitWidthImageView(getContext());
        coverImageContainer.addView(coverImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        String coverUrl = mNativeAd.getImageUrl();
        if (!TextUtils.isEmpty(coverUrl)) {
            AdImageLoader.getInstance(AdEnvironment.getContext()).loadImage(coverUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can answer first with an immediate response holding no
                    // bitmap when the image is not cached; these checks skip that call and set the
                    // image once the bitmap arrives.
                    if (response != null) {
                        Bitmap iconBitmap = response.getBitmap();
                        if (iconBitmap != null) {
                            coverImage.setImageBitmap(iconBitmap);
                        }
                    }
                }
            });
        }

        final ImageView logoView = (ImageView) findViewById(R.id.ad_logo);
        String logoUrl = mNativeAd.getIconUrl();
        if (!TextUtils.isEmpty(logoUrl)) {
            AdImageLoader.getInstance(AdEnvironment.getContext()).loadImage(logoUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null) {
                        Bitmap iconBitmap = response.getBitmap();
                        if (iconBitmap != null) {
                            logoView.setImageBitmap(iconBitmap);
                        }
                    }
                }
            });
        }

        TextView headlineView = (TextView) findViewById(R.id.ad_headline);
        TextView bodyView = (TextView) findViewById(R.id.ad_body);
        Button callToActionView = (Button) findViewById(R.id.ad_call_to_action);

        headlineView.setText(mNativeAd.getTitle());
        bodyView.setText(mNativeAd.getShortDesc());
        String cta = mNativeAd.getCallToAction();
        // A null or empty call-to-action from the ad falls back to the install label from
        // resources, so the button is not left blank.
        if (!TextUtils.isEmpty(cta)) {
            callToActionView.setText(cta);
        } else {
            callToActionView.setText(getContext().getResources().getString(R.string.dofun_btn_install));
        }

        // These five views are registered as tappable parts of the ad; setMobulaAdListener(this)
        // then routes the ad's click callback to onClick.
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(coverImageContainer);
        clickableViews.add(headlineView);
        clickableViews.add(bodyView);
        clickableViews.add(callToActionView);
        clickableViews.add(logoView);
        mNativeAd.registerViewForInteraction(this, clickableViews);
        mNativeAd.setMobulaAdListener(this);
    }
}
