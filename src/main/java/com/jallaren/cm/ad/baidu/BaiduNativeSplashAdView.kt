/*
 * Splash native ad view that inflates the full-screen splash layout and fills its parent's height
 * once attached.
 */
package com.jallaren.cm.ad.baidu

import android.content.Context
import android.view.ViewGroup

import com.jallaren.mm.R

/**
 * 开屏广告样式
 */
class BaiduNativeSplashAdView(context: Context): BaseBaiduNativeAdView(context) {

    override fun getViewId(): Int = R.layout.ad_splash_full_screen

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Posting the relayout lets the new height take effect after the current pass.
        post {
            requestLayout()
        }
    }
}
