package com.soltanor.app.module.wifisecurity

import android.content.Context
import android.net.wifi.WifiManager
import com.oh.framework.app.base.AppBase
import com.soltanor.app.module.wifisecurity.data.WifiNetworkData
import okhttp3.Call
import java.util.concurrent.CountDownLatch

/**
 * Background work by mode. 7: runs the okhttp Call and reads its body to the end. 8: the Wi-Fi
 * scan worker, which counts its latch down when done.
 */
class WifiWorker(val target: Any, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            7 -> readToEnd(target as Call)
            8 -> scanWifi(target as CountDownLatch)
        }
    }

    // Errors and cancel end the download quietly.
    private fun readToEnd(call: Call) {
        try {
            call.execute().use { response ->
                response.body?.byteStream()?.let { stream ->
                    val buffer = ByteArray(8192)
                    while (stream.read(buffer) != -1) {
                        // the interceptor counts what is read
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    @Suppress("DEPRECATION")
    private fun scanWifi(latch: CountDownLatch) {
        try {
            val wifiManager = AppBase.appCtx.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val items = wifiManager.scanResults.map {
                WifiNetworkData(it.SSID, it.BSSID, it.level, WifiHelper.instance.lookupManufacturer(it.BSSID))
            }
            WifiHelper.wifiItems.clear()
            WifiHelper.wifiItems.addAll(items)
            WifiHelper.lastUpdateTime = System.currentTimeMillis()
        } catch (_: Throwable) {
        } finally {
            latch.countDown()
        }
    }
}
