/*
 * Runs the upload phase on the caller's background thread. After a pause and a screen step, it
 * replays the download samples with a random amount added to each, then shows the result.
 */
package com.soltanor.app.module.wifisecurity

class UploadTestAction(val activity: WifiSpeedActivity) : Function0<Unit> {

    override fun invoke() {
        Thread.sleep(800)
        activity.runOnUiThread(
            WifiScreenStep(
            activity,
            12
        ))

        val uploadSpeedUpdateAction: Function1<Long, Unit> =
            UploadSpeedUpdateAction(activity)
        val showResultAction: Function0<Unit> =
            ShowResultAction(activity)

        for (speedSample in WifiHelper.speedSamples) {
            Thread.sleep(100)
            // The range is inclusive, so a sample of 1000000 becomes a value from 1204800 to
            // 1307200.
            uploadSpeedUpdateAction.invoke(speedSample + (204800L..307200L).random())
        }
        showResultAction.invoke()
    }
}
