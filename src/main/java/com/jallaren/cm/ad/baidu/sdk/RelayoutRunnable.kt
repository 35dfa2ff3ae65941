/*
 * Runnable that requests a new layout pass for the held view.
 */
package com.jallaren.cm.ad.baidu.sdk

import android.view.View

/**
 * [MySlideMainLayout]调整广告栏高度后重新布局的Runnable
 */
internal class RelayoutRunnable(private val view: View): Runnable {
    override fun run() {
        view.requestLayout()
    }

}
