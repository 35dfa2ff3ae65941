/*
 * Base FrameLayout for ad cells. bind stores an AdPositionListener and then calls renderAd.
 * Subclasses build their views in initView and free resources in release. After each size change
 * it checks whether the top edge is above the bottom of the screen and watches scrolling. The
 * first time the view is visible it reports onAdVisible(position) and stops watching. Detaching
 * clears the callback and calls release.
 */
package com.library.ad.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.library.ad.util.AdLogger;

public abstract class BaseAdView<AdData> extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener {
    private final int[] screenLocation = new int[2];
    protected AdPositionListener callback;
    protected int position;
    private boolean visibleOnScreen;

    public BaseAdView(Context context) {
        this(context, null);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs inside this constructor, before any subclass field initializers have run,
        // so overrides must not rely on subclass fields.
        initView();

    }

    /**
     * 在构造函数中初始化基础内容，比如addView等
     */
    protected void initView() {

    }


    void setPosition(int position) {
        this.position = position;
    }

    /**
     * 数据绑定
     */
    final void bind(AdData data, AdPositionListener l) {
        this.callback = l;
        renderAd(data);
    }

    /**
     * 渲染广告数据到视图上
     */
    protected abstract void renderAd(AdData data);

    /**
     * 广告界面被销毁掉的时候执行，注意资源回收
     */
    public void release() {

    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        // The callback is cleared before release, so nothing done during teardown can notify it.
        callback = null;
        release();
        super.onDetachedFromWindow();
    }

    protected void notifyPosition() {
        if (callback != null) {
            callback.onAdVisible(position);
        }
    }

    @Override
    public void onScrollChanged() {
        checkVisibility();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AdLogger.log("数据绑定到布局上，检查广告界面是否已经显示");
        checkVisibility();
        //监听列表变化
        getViewTreeObserver().removeOnScrollChangedListener(this);
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    public void checkVisibility() {
        if (!visibleOnScreen) {
            getLocationOnScreen(screenLocation);
            // visibleOnScreen is never reset, so onAdVisible fires at most once per instance. The
            // test is a strict "<" on the top edge's screen y.
            visibleOnScreen = screenLocation[1] < getResources().getDisplayMetrics().heightPixels;
            if (visibleOnScreen) {
                notifyPosition();
                getViewTreeObserver().removeOnScrollChangedListener(this);
            }
        }
    }
}
