/*
 * Stores a download speed sample on the activity, then posts its display to the UI thread.
 */
package com.soltanor.app.module.wifisecurity

class SpeedUpdateAction(val activity: WifiSpeedActivity) : Function1<Long, Unit> {

    override fun invoke(speed: Long) {
        activity.downloadSpeed = speed

        activity.runOnUiThread(DownloadSpeedDisplayTask(activity, speed))
    }
}
