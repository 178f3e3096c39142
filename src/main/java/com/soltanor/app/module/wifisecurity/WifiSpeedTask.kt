/*
 * Runs the speed test in two modes. Mode 0 sleeps, so it must run off the UI thread. It downloads
 * from four shuffled URLs for about five seconds and records a sample every 100 ms. It then
 * cancels the calls and runs the upload phase on the same thread. Mode 1 runs on the UI thread
 * when uploading ends and splits the formatted upload speed into value and unit labels.
 */
package com.soltanor.app.module.wifisecurity

import java.util.Collections
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Call

class WifiSpeedTask(
    val activity: WifiSpeedActivity,
    val mode: Int
) : Runnable {

    override fun run() {
        if (mode == 0) {
            //第一阶段。下载测试
            val speedUpdateAction: Function1<Long, Unit> =
                SpeedUpdateAction(activity)
            val uploadTestAction: Function0<Unit> =
                UploadTestAction(activity)

            // 随机取四个下载地址
            val urls = ArrayList(WifiHelper.downloadUrls)
            Collections.shuffle(urls)
            val requests = urls.take(4).map { Request.Builder().url(it).build() }

            val readSizes = HashMap<Call, Long>()
            val builder = OkHttpClient.Builder()
            builder.interceptors().add(ReadSizeInterceptor(readSizes))
            val client = builder.build()
            val calls = requests.map { client.newCall(it) }
            for (call in calls) {
                Thread(WifiWorker(call, 7)).start()
            }

            // Cleared so that the upload phase replays only this run's samples.
            WifiHelper.speedSamples.clear()
            for (i in 1 until 51) {
                Thread.sleep(100)
                var total = 0L
                synchronized(readSizes) {
                    for (readSize in readSizes.values) {
                        total += readSize
                    }
                }
                // This is the average rate since the start. After i = 10 ticks (1 s) with a summed
                // read size of 2000000, speed is 2000000 per second.
                val speed = (total * 1.0f / (i * 0.1f)).toLong()
                speedUpdateAction.invoke(speed)
                WifiHelper.speedSamples.add(speed)
            }
            for (call in calls) {
                call.cancel()
            }
            uploadTestAction.invoke()
        } else {
            //第二阶段。显示上传速度
            if (activity.isFinishing) {
                return
            }
            val str = android.text.format.Formatter.formatFileSize(activity, activity.uploadSpeed)
            // For example, "1.2 MB" gives the value "1.2" and the unit "MB". With no space, both
            // labels get the whole string.
            val values = str.split(" ")

            val binding = activity.binding

            binding.uploadSpeedValueLabel.text = values.getOrNull(0) ?: ""
            binding.uploadSpeedUnitLabel.text = values.lastOrNull() ?: ""
        }
    }
}
