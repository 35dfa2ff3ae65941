/*
 * Registers a DuAdmobPlace for each pid given and turns each pid's ad config into a cached list of
 * AM banner and native strategies, which loadStrategyByPid returns; uiHandler is a main-thread
 * Handler created on first use.
 */
package com.duapps.ad

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import com.library.ad.AdConfig
import com.library.ad.data.bean.AdBean
import com.library.ad.util.AdLogger
import com.library.ad.strategy.StrategyManager

object DuAdmobCompat {

    /** 为每个pid注册一个DuAdmobPlace广告位 */
    @JvmStatic
    fun initPlaceConfig(vararg pids: Int) {
        pids.forEach {
            StrategyManager.get().register(DuAdmobPlace(it))
        }
    }

    /**
     * Keyed by pid; nothing here removes entries, so a cached list stays even if the config
     * changes later.
     */
    private val adStrategyCache = SparseArray<List<DuAdmobStrategy>>()

    /**
     * 读取指定pid下类型为1或2的Admob（AM）广告请求配置，解析结果会被缓存
     * @param pid 广告位id
     */
    fun loadStrategyByPid(pid: Int): List<DuAdmobStrategy>? {
        return adStrategyCache.get(pid) ?: AdConfig.getInstance().getConfig(pid.toString()).run {
            AdLogger.log("pid:$pid du admob 下发的广告位配置信息：$this")
            // Example: entries for AM banner, AM native and another source yield two strategies.
            val filterAdList = this?.adList?.filter { it.source == "AM" && (it.adType == AdBean.TYPE_BANNER || it.adType == AdBean.TYPE_NATIVE) }
            val strategyList = filterAdList?.map { DuAdmobStrategy(it.unitId, it.adType, it.priority) }
            AdLogger.log("pid:$pid du admob 解析出的广告位配置信息：$strategyList")
            strategyList.apply {
                // A null config yields null, which is not cached, so the next call reads the
                // config again.
                if (this != null) adStrategyCache.put(pid, this)
            }
        }
    }

    val uiHandler by lazy { Handler(Looper.getMainLooper()) }
}
