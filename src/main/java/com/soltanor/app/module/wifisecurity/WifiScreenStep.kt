package com.soltanor.app.module.wifisecurity

import com.soltanor.app.R
import java.util.concurrent.CountDownLatch

/**
 * Screen steps by mode. 11: holds the scan screen for its animation, then counts the latch down.
 * 12: shows on the speed test screen that the upload test runs (on the UI thread).
 */
class WifiScreenStep(val target: Any, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            11 -> try {
                Thread.sleep(SCAN_HOLD_MS)
            } catch (_: InterruptedException) {
            } finally {
                (target as CountDownLatch).countDown()
            }
            12 -> (target as WifiSpeedActivity).binding.statusLabel.setText(R.string.wifi_upload_testing)
        }
    }

    companion object {
        const val SCAN_HOLD_MS = 1500L
    }
}
