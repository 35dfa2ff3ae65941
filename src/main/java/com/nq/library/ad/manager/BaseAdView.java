/*
 * Base frame for ad views that reports, at most once per instance, when the view first comes
 * within the screen's height. The report goes to AdEventListener.onAdShown with the stored
 * position. A size change runs the first check and, while the view is not yet shown, registers a
 * scroll listener that repeats the check. The scroll listener is removed as soon as the view
 * counts as shown. Subclasses supply binding and clearing of the ad. Detaching from the window
 * removes the scroll listener and clears the ad.
 */
package com.nq.library.ad.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 标示广告的基类
 */
public abstract class BaseAdView extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener {

    /** 是否显示*/
    private boolean mIsShow;

    /** 当前位置*/
    protected int mPosition;

    /** 事件监听器*/
    protected AdEventListener mAdEventListener;

    public BaseAdView(Context context) {
        this(context, null);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.mAdEventListener = adEventListener;
    }

    public AdEventListener getAdEventListener() {
        return mAdEventListener;
    }

    /**
     * 绑定广告对象
     * @param adData 广告对象
     */
    public abstract void bindAdData(Object adData);

    /**
     * 清除广告原生数据
     */
    public abstract void clearAdData();

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        clearAdData();
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged() {
        checkIsShow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        checkIsShow();
        // Removing before adding keeps at most one registration of this listener, however many
        // size changes arrive.
        getViewTreeObserver().removeOnScrollChangedListener(this);
        if (!mIsShow) {
            getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    /**
     * Reused buffer for getLocationOnScreen, so scroll callbacks do not allocate.
     */
    private final int[] mLocation = new int[2];

    /**
     * mIsShow is never reset, so once it is true this check and the onAdShown report never run
     * again. Only the top edge is compared with the display height, and the horizontal position is
     * ignored. For example, a top edge at y=1900 on a 1920-pixel-tall display counts as shown. A
     * negative y from scrolling past the view also counts.
     */
    private void checkIsShow() {
        if (!mIsShow) {
            getLocationOnScreen(mLocation);
            mIsShow = mLocation[1] < getResources().getDisplayMetrics().heightPixels;
            if (mIsShow) {
                if (mAdEventListener != null) {
                    mAdEventListener.onAdShown(mPosition);
                }
                getViewTreeObserver().removeOnScrollChangedListener(this);
            }
        }
    }
}
