/*
 * Builds an AdMob banner request fixed at construction to the 300x250 dp medium rectangle.
 */
package com.jallaren.cm.ad.admob

import com.google.android.gms.ads.AdSize
import com.library.caller.ad.Admob.CallerAdmobBannerRequest

/**
 * Admob中屏大小的横幅广告请求
 */
class AdmobMediumBannerRequest(unitId: String) : CallerAdmobBannerRequest(unitId) {

    init {
        setAdSize(AdSize.MEDIUM_RECTANGLE)
    }

}
