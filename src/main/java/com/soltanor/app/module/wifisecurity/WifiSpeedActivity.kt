/*
 * Screen that shows download and upload speeds: onCreate sets the layout, wraps its six views in a
 * binding built by hand, then starts a WifiSpeedTask with mode 0 on a new plain thread.
 */
package com.soltanor.app.module.wifisecurity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.soltanor.app.R
import com.soltanor.app.databinding.ActivityWifiSpeedBinding

/**
 * The speed test: download samples, then upload samples, then the upload result.
 */
class WifiSpeedActivity : AppCompatActivity() {

    lateinit var binding: ActivityWifiSpeedBinding
    /**
     * Volatile makes a write on one thread visible at once to reads on others, and the task
     * started in onCreate runs off the main thread.
     */
    @Volatile var downloadSpeed = 0L
    @Volatile var uploadSpeed = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_speed)
        binding = ActivityWifiSpeedBinding(
                findViewById(R.id.wifi_speed_root),
                findViewById(R.id.status_label),
                findViewById(R.id.download_speed_value_label),
                findViewById(R.id.download_speed_unit_label),
                findViewById(R.id.upload_speed_value_label),
                findViewById(R.id.upload_speed_unit_label)
        )
        Thread(WifiSpeedTask(this, 0)).start()
    }
}
