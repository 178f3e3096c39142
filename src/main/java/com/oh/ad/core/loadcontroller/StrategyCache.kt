package com.oh.ad.core.loadcontroller

object StrategyCache {
    /** Parsed strategies by placement. */
    var cache: HashMap<String, StrategyConfig>? = HashMap()
}
