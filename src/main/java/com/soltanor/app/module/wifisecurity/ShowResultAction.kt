/*
 * Posts WifiSpeedTask in mode 1, which displays the result, onto the UI thread.
 */
package com.soltanor.app.module.wifisecurity

class ShowResultAction(val activity: WifiSpeedActivity) : Function0<Unit> {

    override fun invoke() {
        activity.runOnUiThread(WifiSpeedTask(activity, 1))
    }
}
