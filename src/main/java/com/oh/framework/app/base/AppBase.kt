package com.oh.framework.app.base

import android.app.Application
import android.content.Context
import androidx.cardview.widget.a_2
import androidx.constraintlayout.motion.widget.f
import com.oh.ad.core.AdCoreState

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
        a_2.g_3 = f()
    }

    companion object {
        lateinit var context: Context
        lateinit var appCtx: Context
        lateinit var curApp: Application
    }
}
