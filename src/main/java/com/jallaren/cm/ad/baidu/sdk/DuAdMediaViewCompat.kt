/*
 * Extends DuAdMediaView so it keeps the underlying native ad from either setter, sizes a Facebook
 * MediaView child from the screen and the ad's cover image, and makes the close button finish the
 * host activity. While canClicked is false, touch events are not dispatched to this view or its
 * children.
 */
package com.jallaren.cm.ad.baidu.sdk

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.duapps.ad.DuAdMediaView
import com.duapps.ad.DuNativeAd
import com.duapps.ad.entity.strategy.NativeAd
import com.facebook.ads.MediaView
import com.jallaren.cm.utils.DensityUtils
import com.jallaren.cm.utils.UiUtils
import com.jallaren.mm.R

import kotlin.math.min

/**
 * 对百度MediaView的兼容处理,
 */
class DuAdMediaViewCompat(context: Context, attrs: AttributeSet? = null) : DuAdMediaView(context, attrs) {

    private var nativeAd: NativeAd? = null
    private var canClicked: Boolean = true

    override fun setNativeAd(nativeAd: DuNativeAd?) {
        // Both setters store the ad before calling super, so an addView reached from the
        // superclass call already sees it.
        this.nativeAd = nativeAd?.realSource
        super.setNativeAd(nativeAd)
    }

    override fun setNativeAd(nativeAd: NativeAd?) {
        this.nativeAd = nativeAd
        super.setNativeAd(nativeAd)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // 关闭按钮
        rootView?.findViewById<View>(R.id.close_button)?.setOnClickListener {
            val activity = UiUtils.findActivity(this)
            activity?.finish()
        }
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        if (nativeAd != null && child is MediaView) {
            val ad = nativeAd!!.realData as com.facebook.ads.NativeAd
            ad.adCoverImage?.run {
                val adWidth = width
                val adHeight = height

                val displayMetrics = context.resources.displayMetrics
                val reservePadding = 20f
                val desiredWidth = displayMetrics.widthPixels - DensityUtils.dpToPx(reservePadding)
                val maxHeight = displayMetrics.heightPixels

                // Width is the screen width minus the padding, and height keeps the cover's aspect
                // ratio capped at a third of screen height. For example, a 1080x1920 screen with
                // 60 px of padding gives a width of 1020, and a 1200x628 cover then gives a height
                // of 533, under the 640 cap.
                val adParams = RelativeLayout.LayoutParams(desiredWidth, min((desiredWidth.toDouble() / adWidth * adHeight).toInt(), maxHeight/3))
                super.addView(child, adParams)
                return
            }
        }

        // Reached when no ad is set, the child is not a MediaView, or the cover image is null.
        super.addView(child, params)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (canClicked) {
            super.dispatchTouchEvent(ev)
        } else {
            // Returning false reports the event as unhandled, so it reaches neither this view nor
            // its children.
            false
        }
    }

    fun getCanClicked(): Boolean = canClicked

    fun setCanClicked(canClicked: Boolean) {
        this.canClicked = canClicked
    }

}
