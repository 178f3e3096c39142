/*
 * Writes info-level log lines under one tag: the context's class and the class an intent targets,
 * the connection kind, and the start and outcome of ad loads, where AdAdapter.report passes group,
 * slot, result code and elapsed milliseconds to logResult.
 */
package app.background

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import com.oh.ad.core.base.AdAdapter
import com.oh.framework.app.base.AppBase

/**
 * Breadcrumbs for crash reports: screen changes and ad slot events, written to the log.
 */
object CrashReporter {
    private const val TAG = "CrashReporter"

    /**
     * Logs the screen change that the intent is about to make.
     */
    @JvmStatic
    fun logScreenChange(context: Context, intent: Intent) {
        Log.i(TAG, "screen ${context.javaClass.name} -> ${intent.component?.className}")
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun networkType(): String {
        // AppBase.context must already be set by AppBase.onCreate; no service or no connected
        // active network gives "none", Wi-Fi gives "wifi", and any other connected type, ethernet
        // included, gives "mobile".
        val cm = AppBase.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = cm?.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> "mobile"
        }
    }

    @JvmStatic
    fun logStart(adapter: AdAdapter, group: Int, slot: Int) {
        Log.i(TAG, "ad start ${adapter.config.vendorName} group=$group slot=$slot")
    }

    @JvmStatic
    fun logResult(adapter: AdAdapter, group: Int, slot: Int, result: Int, durationMs: Long) {
        Log.i(TAG, "ad result ${adapter.config.vendorName} group=$group slot=$slot result=$result ${durationMs}ms")
    }
}
