package com.oh.ad.core.utils

import com.oh.ad.core.AdCoreState

object ScreenUtils {
    var density: Float? = null
    var screenHeightPx: Int? = null

    /** The screen width in pixels, as the ad size examples use it (1080 on a 1080 px screen). */
    @JvmStatic
    fun screenWidthDp(): Int = AdCoreState.appContext().resources.displayMetrics.widthPixels

    /** dp to pixels. */
    @JvmStatic
    fun toDp(dp: Float): Float = dp * AdCoreState.appContext().resources.displayMetrics.density
}
