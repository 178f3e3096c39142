package com.oh.ad.core

import android.app.Application
import android.content.Context
import android.os.Build
import com.oh.framework.app.config.RemoteConfig
import com.oh.framework.utils.ConfigUtils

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
    fun cfgCode(): Int = (ConfigUtils.getValue(RemoteConfig.getInstance().config, "version") as? Number)?.toInt() ?: 0
}
