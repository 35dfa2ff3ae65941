/*
 * Binds a DU native ad to a layout supplied by a subclass. onBindData inflates the layout into
 * this view, fills whichever image, icon, title, description and button views it contains, and
 * registers the view with the ad for interaction. After registration it replaces the ad's own
 * listener, found by reflection, with a DuAdListenerWrapper that forwards each callback to that
 * original. Subclasses supply the layout ids and the fallback button text.
 */
package com.library.ad.strategy.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.library.ad.core.AbstractAdView;
import com.library.ad.util.AdLogger;
import com.library.ad.util.ReflectUtil;

/**
 * Description: du 原生广告基类
 */

public abstract class DuNativeBaseAdView extends AbstractAdView<DuNativeAd> {

    public DuNativeBaseAdView(Context context) {
        super(context, "DU");
    }

    /**
     * Button text used when the ad has no call-to-action text.
     */
    protected abstract String buttonText();

    @Override
    public void clearAdData() {
        // Only drops the reference; the ad is not unregistered from this view here.
        if (mNativeAd != null) {
            mNativeAd = null;
        }
    }

    protected DuNativeAd mNativeAd;

    @Override
    public void onBindData(DuNativeAd ad) {
        mNativeAd = ad;
        // The layout is inflated into this view during bind rather than in the constructor.
        View.inflate(getContext(), getLayoutId(), this);

        AdLogger.logWithTag("du_proxy", "布局中的对象是:" + mNativeAd);

        ImageView imageView = (ImageView) getView(imageId());

        // When the layout has no image view, one is created inside the image container, filling
        // its width. If neither exists, a null view is passed to loadBigImage.
        if (imageView == null) {
            ViewGroup viewGroup = (ViewGroup) getView(imageContainerId());
            if (viewGroup != null) {
                imageView = new ImageView(mContext);
                viewGroup.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        loadBigImage(imageView, ad.getImageUrl());

        ImageView iconView = (ImageView) getView(iconId());
        loadIconImage(iconView, ad.getIconUrl());

        TextView tvTitle = (TextView) getView(titleId());
        TextView tvDesc = (TextView) getView(bodyId());
        TextView tvButton = (TextView) getView(buttonId());

        if (tvTitle != null) {
            tvTitle.setText(ad.getTitle());
        }

        if (tvDesc != null) {
            tvDesc.setText(ad.getShortDesc());
        }

        if (tvButton != null) {

            String action = ad.getCallToAction();
            if (!TextUtils.isEmpty(action)) {
                tvButton.setText(action);
            } else {
                tvButton.setText(buttonText());
            }
        }

        // Registration comes before the listener is read, so the listener that gets wrapped is the
        // one present on the ad after registration. If the reflective lookup yields null, the
        // wrapper forwards nothing.
        mNativeAd.registerViewForInteraction(this);
        // 取出 SDK 原有的监听器，再包装后重新设置
        DuAdListener duAdListener = (DuAdListener) ReflectUtil.getFieldByType(mNativeAd, DuAdListener.class);
        mNativeAd.setMobulaAdListener(new DuAdListenerWrapper(duAdListener));
    }

    /**
     * Forwards each callback unchanged to the wrapped listener and skips the call when that
     * listener is null.
     */
    protected class DuAdListenerWrapper implements DuAdListener {
        private final DuAdListener listener;

        public DuAdListenerWrapper(DuAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(DuNativeAd nativeAd) {
            if (listener != null) {
                listener.onAdLoaded(nativeAd);
            }
        }

        @Override
        public void onError(DuNativeAd nativeAd, AdError adError) {
            if (listener != null) {
                listener.onError(nativeAd, adError);
            }
        }

        @Override
        public void onClick(DuNativeAd nativeAd) {
            if (listener != null) {
                listener.onClick(nativeAd);
            }
        }
    }
}
