package com.oh.ad.core.loadcontroller

import com.oh.ad.core.base.VendorConfig

/**
 * A placement's waterfall: groups tried in order, each loading parallelCount vendors at a time.
 */
class StrategyConfig(val groups: List<GroupConfig>) {
    class GroupConfig(val parallelCount: Int, val vendors: List<VendorConfig>)
}
