package com.soltanor.app.module.wifisecurity.data

/**
 * One scanned Wi-Fi network; signal in dBm, manufacturer "" when unknown.
 */
class WifiNetworkData(val ssid: String, val bssid: String, val signal: Int, val manufacturer: String)
