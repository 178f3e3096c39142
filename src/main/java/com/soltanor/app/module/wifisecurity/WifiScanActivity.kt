package com.soltanor.app.module.wifisecurity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.soltanor.app.R

/**
 * Scans the Wi-Fi networks while its animation shows, then opens WifiMainActivity.
 */
class WifiScanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_scan)
        Thread(WifiScanTask(this, 0)).start()
    }
}
