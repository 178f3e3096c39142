/*
 * Each call queries the system again, so the numbers reflect memory at call time; a caller
 * computing used RAM subtracts element 1 from element 0.
 */
package com.soltanor.app.device

import android.app.ActivityManager
import android.content.Context

object MemoryInfoReader {

    /** [total RAM, available RAM] in bytes. */
    @JvmStatic
    fun getMemInfo(context: Context): LongArray {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return longArrayOf(info.totalMem, info.availMem)
    }
}
