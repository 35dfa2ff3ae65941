/*
 * Holds one AM unit id with its ad type and priority.
 */
package com.duapps.ad

import com.library.ad.data.bean.AdBean

data class DuAdmobStrategy(
    val unitId: String,
    val type: Int,
    val priority: Int
){
    fun isBanner(): Boolean = type == AdBean.TYPE_BANNER
}
