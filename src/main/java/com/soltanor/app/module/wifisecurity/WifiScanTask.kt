/*
 * Works in two phases. Mode 0 blocks a worker thread until the latch of two, handed to two
 * background jobs, reaches zero. It then reposts mode 1 on the UI thread, which opens the main
 * Wi-Fi screen and closes this one.
 */
package com.soltanor.app.module.wifisecurity

import android.content.Intent
import java.util.concurrent.CountDownLatch

class WifiScanTask(val activity: WifiScanActivity, val mode: Int) : Runnable {

    override fun run() {
        if (mode == 0) {
            //第一阶段。等待两个后台线程结束
            val latch = CountDownLatch(2)
            Thread(WifiWorker(latch, 8)).start()
            Thread(WifiScreenStep(latch, 11)).start()
            latch.await()

            activity.runOnUiThread(WifiScanTask(activity, 1))
        } else {
            //第二阶段。完成页面跳转
            if (activity.isFinishing) {
                return
            }
            activity.startActivity(Intent(activity, WifiMainActivity::class.java))
            activity.finish()
        }
    }
}
