/*
 * Holds Wi-Fi state shared by the scan and speed screens: scanned networks, the speed text for the
 * list row, the speed samples that the upload phase replays, and the download URLs that the speed
 * test draws from. A MAC-prefix table is loaded from a raw resource once, when the class is first
 * initialised. lookupManufacturer reads that table under the shared instance's lock.
 */
package com.soltanor.app.module.wifisecurity

import android.location.LocationManager
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.oh.framework.app.base.AppBase
import com.soltanor.app.R
import com.soltanor.app.module.wifisecurity.data.WifiNetworkData
import java.nio.charset.Charset
import java.util.Locale
import java.util.Objects
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList

class WifiHelper {
    /**
     * Builds the table key from BSSID characters 0, 1, 3, 4, 6 and 7, upper-cased, so
     * "a4:5e:60:12:34:56" gives "A45E60". An empty BSSID, one shorter than 8 characters, or an
     * unknown prefix returns "".
     */
    fun lookupManufacturer(bssid: String?): String {
        if (TextUtils.isEmpty(bssid)) {
            return ""
        }
        if (bssid!!.length >= 8) {
            val manufacture: String
            synchronized(this) {
                Objects.toString(manufacturers)
                manufacture = manufacturers.getProperty(
                    (bssid.substring(
                        0,
                        2
                    ) + bssid[3]
                        + bssid[4] + bssid[6] + bssid[7]).uppercase(Locale.ROOT)
                ) ?: ""
                try {
                    // Properties.load reads the stream as ISO-8859-1, so re-encoding to those
                    // bytes and decoding them as UTF-8 restores non-Latin names. If this fails,
                    // the value is returned undecoded.
                    return String(manufacture.toByteArray(Charset.forName("ISO8859-1")), Charset.forName("utf-8"))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            return manufacture
        }
        return ""
    }

    interface SpeedListener {
        fun onSpeed(speed: Long)
    }

    companion object {
        val wifiItems = CopyOnWriteArrayList<WifiNetworkData>()
        var speedText = ""

        val instance = WifiHelper()
        /**
         * Filled by the download phase with one value per 100 ms tick, then replayed by the upload
         * phase.
         */
        var speedSamples = CopyOnWriteArrayList<Long>()

        init {
            // 结果未使用
            setOf("ACER", "DELL", "LENOVO", "ASUSTEK", "ASUS", "INTEL")
            setOf(
                "APPLE",
                "HUAWEI",
                "SMARTISAN",
                "SAMSUNG",
                "VIVO",
                "TCL",
                "GIONEE",
                "ZTE",
                "OPPO",
                "SONY",
                "HTC",
                "XIAOMI",
                "LG",
                "ONEPLUS"
            )
        }

        val downloadUrls = setOf(
            "https://down.qq.com/qqweb/PCQQ/PCQQ_EXE/PCQQ2020.exe",
            "https://dldir1.qq.com/weixin/mac/WeChatMac.dmg",
            "https://dldir1.qq.com/weixin/Windows/WeChatSetup.exe",
            "http://wppkg.baidupcs.com/issue/netdisk/MACguanjia/BaiduNetdisk_mac_3.3.1.dmg",
            "http://wppkg.baidupcs.com/issue/netdisk/yunguanjia/BaiduYunGuanjia_7.0.1.1.exe",
            "http://wppkg.baidupcs.com/issue/netdisk/LinuxGuanjia/3.0.1/baidunetdisk_linux_3.0.1.2.deb"
        )

        // 判断是否开启定位
        fun isLocationEnabled(): Boolean {
            return try {
                val locationManager = (AppBase.appCtx.applicationContext
                    .getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager)
                // Any enabled provider counts as location being on; any failure to read the
                // service reports false.
                return locationManager.getProviders(true).isNotEmpty()
            } catch (e: Throwable) {
                false
            }
        }

        var lastUpdateTime: Long = 0

        var manufacturers = Properties()

        init {
            val wifiManager =
                AppBase.appCtx.applicationContext.getSystemService(android.content.Context.WIFI_SERVICE) as WifiManager
            try {
                val ins = AppBase.curApp.resources.openRawResource(R.raw.manufacture)
                manufacturers.load(ins)
            } catch (ignored: Throwable) {
            }
        }
    }
}
