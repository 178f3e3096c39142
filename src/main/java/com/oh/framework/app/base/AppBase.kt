package com.oh.framework.app.base

import android.app.Application
import android.content.Context
import com.oh.ad.core.AdCoreState
import com.oh.framework.utils.AppHelper
import com.oh.framework.utils.CommonHelpers

/**
 * The application: keeps itself for code that has no Context at hand and sets up the ad core.
 */
class AppBase : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        appCtx = this
        curApp = this
        AdCoreState.application = this
        CommonHelpers.tracker = AppHelper()
    }

    companion object {
        lateinit var context: Context
        lateinit var appCtx: Context
        lateinit var curApp: Application
    }
}
