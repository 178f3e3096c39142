package com.soltanor.app.module.wifisecurity

import android.text.format.Formatter
import android.widget.TextView

/**
 * Shows a download sample on the UI thread and keeps it as the last measured speed.
 */
class DownloadSpeedDisplayTask(val activity: WifiSpeedActivity, val speed: Long) : Runnable {

    override fun run() {
        val binding = activity.binding
        WifiHelper.speedText = showSpeed(activity, speed, binding.downloadSpeedValueLabel, binding.downloadSpeedUnitLabel) + "/s"
    }
}

/**
 * Shows formatFileSize(speed) split into value and unit, as mode 1 of WifiSpeedTask does, and
 * returns the formatted size.
 */
internal fun showSpeed(activity: WifiSpeedActivity, speed: Long, valueLabel: TextView, unitLabel: TextView): String {
    val str = Formatter.formatFileSize(activity, speed)
    val values = str.split(" ")
    valueLabel.text = values.getOrNull(0) ?: ""
    unitLabel.text = values.lastOrNull() ?: ""
    return str
}
