package com.oh.ad.core

import android.app.Application
import android.content.Context
import android.os.Build
import com.oh.framework.utils.AppHelper

/**
 * The ad core's process state, set up by the Application.
 */
object AdCoreState {
    lateinit var application: Application

    @JvmStatic
    fun appContext(): Context = application.applicationContext

    /** The platform SDK level the ads run on. */
    @JvmStatic
    fun sdkCode(): Int = Build.VERSION.SDK_INT

    /** The version of the loaded remote config, 0 when it has none. */
    @JvmStatic
    fun cfgCode(): Int = AppHelper.getConfigInt(0, "version")
}
