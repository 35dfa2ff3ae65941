/*
 * Extends the Du ad media view so that a Facebook MediaView child is sized from the ad's cover
 * image once an ad has been stored through setNativeAd. When that child is added, an optional
 * background view given through setImageView is made fully transparent. Touch handling can be
 * switched off with setCanClicked.
 */
package com.jallaren.cm.ad.baidu.eventmonitor.monitor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duapps.ad.DuAdMediaView;
import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.MediaView;
import com.jallaren.cm.utils.DensityUtils;

public class MyDuAdSwipeMediaView extends DuAdMediaView {

    /**
     * When false, dispatchTouchEvent returns false without passing touches on to children.
     */
    private boolean canClicked = true;
    private NativeAd nativeAd;

    private View imageView;

    public MyDuAdSwipeMediaView(Context context) {
        super(context);
    }

    public MyDuAdSwipeMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Children that are not a Facebook MediaView, and any child added before an ad is set,
        // keep the params they were given.
        if (nativeAd == null || !(child instanceof MediaView)) {
            super.addView(child, params);
            return;
        }
        com.facebook.ads.NativeAd.Image image = ((com.facebook.ads.NativeAd) nativeAd.getRealData()).getAdCoverImage();

        if (imageView != null) { // 隐藏背景图
            imageView.setAlpha(0);
        }

        if (image != null) {
            int imgWidth = image.getWidth();
            int imgHeight = image.getHeight();

            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int marginStartEnd = DensityUtils.dpToPx(20);
            int viewWidth = displayMetrics.widthPixels - marginStartEnd;// 屏幕宽度 - 左右边距
            int viewHeight = displayMetrics.heightPixels;

            int width = viewWidth;
            // Keeps the image aspect ratio: for example, with a 1200x628 image and a viewWidth of
            // 1020, the height is 628 * 0.85 = 533, which stays if it is under a third of the
            // screen height.
            int height = (int) (imgHeight * ((double) viewWidth / imgWidth));

            // 按图片比例缩放，高度不超过屏幕高度的三分之一
            height = Math.min(height, viewHeight / 3);

            RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(width, height);
            super.addView(child, newParams);
        } else {
            super.addView(child, params);
        }

    }

    public void setCanClicked(boolean canClicked) {
        this.canClicked = canClicked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (canClicked) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void setNativeAd(NativeAd nativeAd) {
        // Stored before calling super so that a child added during that call already sees the ad.
        this.nativeAd = nativeAd;
        super.setNativeAd(nativeAd);
    }

    public void setImageView(View imageView) {
        this.imageView = imageView;
    }
}
