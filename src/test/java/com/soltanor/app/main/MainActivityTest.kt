/*
 * Checks that the launcher shows three feature entries with their titles and that clicking each
 * one starts its module screen, reading each started intent before the next click.
 */
package com.soltanor.app.main

import android.widget.TextView
import com.soltanor.app.main.view.ModuleFeatureView
import com.soltanor.app.module.cpucooler.CpuCoolerActivity
import com.soltanor.app.module.phoneboost.PhoneBoostActivity
import com.soltanor.app.module.wifisecurity.WifiScanActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherShowsThreeEntriesThatOpenTheirScreens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val entries = listOf(activity.binding.firstFeatureView, activity.binding.secondFeatureView, activity.binding.thirdFeatureView)
        assertEquals(listOf("CPU Cooler", "Phone Boost", "Wi-Fi Security"), entries.map { (it.getChildAt(0) as TextView).text.toString() })
        // Finding the first entry again by id from the decor view checks that it is attached; its
        // parent is expected to be a ModuleFeatureView with three children.
        assertEquals(3, (activity.window.decorView.findViewById<ModuleFeatureView>(entries[0].id).parent as ModuleFeatureView).childCount)

        val opened = entries.map {
            it.performClick()
            shadowOf(activity).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(CpuCoolerActivity::class.java.name, PhoneBoostActivity::class.java.name, WifiScanActivity::class.java.name), opened)
    }
}
