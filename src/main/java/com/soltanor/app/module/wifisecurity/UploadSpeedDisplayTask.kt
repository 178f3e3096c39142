package com.soltanor.app.module.wifisecurity

/**
 * Shows an upload sample on the UI thread.
 */
class UploadSpeedDisplayTask(val activity: WifiSpeedActivity, val speed: Long) : Runnable {

    override fun run() {
        showSpeed(activity, speed, activity.binding.uploadSpeedValueLabel, activity.binding.uploadSpeedUnitLabel)
    }
}
