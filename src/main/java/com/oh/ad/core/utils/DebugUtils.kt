package com.oh.ad.core.utils

import android.content.pm.ApplicationInfo
import com.oh.ad.core.AdCoreState

object DebugUtils {

    /** True when the app is debuggable. */
    @JvmStatic
    fun isDebuggable(): Boolean = (AdCoreState.appContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
