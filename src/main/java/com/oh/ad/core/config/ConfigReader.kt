package com.oh.ad.core.config

import com.oh.framework.app.config.RemoteConfig
import com.oh.framework.utils.CommonHelpers

object ConfigReader {

    /** The map at this path of the remote config, or null. */
    @JvmStatic
    fun read(vararg path: String): Map<*, *>? =
        CommonHelpers.getMap(RemoteConfig.getInstance().config, *path)
}
