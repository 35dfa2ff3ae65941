/*
 * Displays a Kika native ad in a layout supplied by a subclass; the layout is inflated once when
 * the view is constructed. onBindData picks the 1200x628 creative and the icon URL and loads both
 * through AdImageLoader with Volley image listeners. It then fills the text views and registers
 * this view with KoalaADAgent, which reports clicks back through onAdClicked. clearAdData
 * unregisters the ad again and drops it, and BigImageSetter sizes large images to the image view's
 * width.
 */
package com.library.ad.strategy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.kika.pluto.controller.KoalaADAgent;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdView;
import com.library.ad.data.net.AdImageLoader;
import com.library.ad.util.AdLogger;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdListener;

import java.util.Map;

public abstract class KikaNativeAdBaseView extends AbstractAdView<NativeAd> implements NativeAdListener.NativeAdClickedListener {

    public KikaNativeAdBaseView(Context context) {
        super(context, "XM");
        // The layout exists before any bind, so onBindData only looks up views in it.
        initView();
    }

    @Override
    public void clearAdData() {
        if (mNativeAd != null) {
            // Unregisters the ad from the agent before forgetting it, pairing the
            // registerNativeAdView call in onBindData.
            KoalaADAgent.unregisterNativeAdView(mNativeAd);
            mNativeAd = null;
        }
    }

    protected void initView() {
        View.inflate(getContext(), getLayoutId(), this);
    }

    @Override
    protected void loadBigImage(final ImageView imageView, String imageUrl) {
        // A missing view or URL skips the load. This is how the null URL from onBindData, set when
        // there is no image view or no creatives, ends up showing nothing.
        if (imageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }

        AdImageLoader.getInstance(AdEnvironment.getContext()).loadImage(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call onResponse immediately with a null bitmap when the image is not
                // cached yet, so only real bitmaps are shown.
                if (response != null) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        new BigImageSetter(imageView).setBitmap(bitmap);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    protected void loadIconImage(final ImageView iconImageView, String imageUrl) {
        if (iconImageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        AdImageLoader.getInstance(AdEnvironment.getContext()).loadImage(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null) {
                    Bitmap bitmap = response.getBitmap();
                    if (iconImageView != null && bitmap != null) {
                        iconImageView.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public void onAdOpened(String s) {

    }

    /**
     * Click reports from the SDK are forwarded to the base-class click handling, while onAdOpened
     * ignores its report.
     */
    public void onAdClicked(String s) {
        onAdClick();
    }

    protected NativeAd mNativeAd;

    @Override
    protected void onBindData(NativeAd nativeAd) {
        AdLogger.log(this + "onBindData");
        mNativeAd = nativeAd;
        ImageView imageView = (ImageView) getView(imageId());

        if (imageView == null) {
            ViewGroup viewGroup = (ViewGroup) getView(imageContainerId());

            if (viewGroup != null) {
                imageView = new ImageView(getContext());
                viewGroup.addView(imageView);
            }
        }


        Map<String, String> nativeadCreatives = mNativeAd.getCreatives();
        String bigIconUrl = null;
        // The big image URL is only looked up when there is a view to show it; otherwise it stays
        // null.
        if (imageView != null && !nativeadCreatives.isEmpty() && nativeadCreatives.size() > 0) {
            bigIconUrl = nativeadCreatives.get("1200x628");
            AdLogger.logWithTag("bigIconUrl ", bigIconUrl);
        }

        loadBigImage(imageView, bigIconUrl);

        ImageView ivIcon = (ImageView) getView(iconId());

        String appIconUrl = mNativeAd.getIcon();
        AdLogger.logWithTag("appIconUrl ", appIconUrl);

        loadIconImage(ivIcon, appIconUrl);

        TextView tvTitle = (TextView) getView(titleId());

        TextView tvDesc = (TextView) getView(bodyId());

        TextView tvButton = (TextView) getView(buttonId());
        if (tvTitle != null) {
            tvTitle.setText(mNativeAd.getTitle());
        }
        if (tvDesc != null) {
            tvDesc.setText(mNativeAd.getDescription());
        }
        if (tvButton != null) {
            String action = mNativeAd.getCallToAction();
            if (!TextUtils.isEmpty(action)) {
                tvButton.setText(action);
            }
            // A non-clickable button does not consume taps, so they reach this view, which is
            // registered for interaction.
            tvButton.setClickable(false);
        }
        // Registers this view as both the ad's view and its click listener, so clicks arrive in
        // onAdClicked.
        KoalaADAgent.registerNativeAdView(mNativeAd, this, this);
    }

    /**
     * Shows a big creative at the image view's full width, its height following the image's ratio.
     */
    private static class BigImageSetter {
        private final ImageView imageView;

        BigImageSetter(ImageView imageView) {
            this.imageView = imageView;
        }

        void setBitmap(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            int width = imageView.getWidth();
            // The height is scaled from the view's current width. For example, width 1080 with a
            // 1200x628 bitmap gives 1080 * 628 / 1200 = 565 in integer math. Before layout the
            // width is 0, and a zero bitmap width would divide by zero, so in both cases the
            // height is left unchanged.
            if (width > 0 && bitmap.getWidth() > 0) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.height = width * bitmap.getHeight() / bitmap.getWidth();
                imageView.setLayoutParams(lp);
            }
        }
    }
}
