package com.oh.ad.core.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import app.background.CrashReporter

/**
 * Loads ads of one vendor. state: 0 idle, 1 loading, 2 done, 3 stopped. A result is reported
 * once, while loading; later ones are dropped.
 */
abstract class AdAdapter(val config: VendorConfig) {
    var state = 0
    var startTime = 0L
    var groupIndex = 0
    var slot = 0
    val handler = Handler(Looper.getMainLooper())
    var onResult: ((AdAdapter, List<AdObject?>?, AdError?) -> Unit)? = null

    abstract fun startLoad(context: Context, container: ViewGroup?)

    /** Still loading when the vendor's loadTimeout runs out: stop and report a timeout. */
    fun onLoadTimeout() {
        if (state == 1) {
            report(null, AdError(TIMEOUT, "load timeout"))
        }
    }

    fun duration(): Long = System.currentTimeMillis() - startTime

    /** Frees what the load holds; the base drops its pending posts. */
    open fun release() {
        handler.removeCallbacksAndMessages(null)
    }

    /** Reports the loaded ads, or the error, once. */
    protected fun report(ads: List<AdObject?>?, error: AdError?) {
        if (state != 1) return
        state = 2
        CrashReporter.logResult(this, groupIndex, slot, if (ads.isNullOrEmpty()) RESULT_FAILED else RESULT_LOADED, duration())
        handler.removeCallbacksAndMessages(null)
        val callback = onResult
        onResult = null
        callback?.invoke(this, ads, error)
    }

    companion object {
        const val RESULT_LOADED = 1
        const val RESULT_FAILED = 3
        const val TIMEOUT = 13002
        const val NO_ADAPTER = 13001
    }
}
