/*
 * Robolectric tests for AdLoadCenter that write placement configs straight into the live remote
 * config map and record what the load listener hears. load() builds a center for one placement,
 * starts it, and advances the main looper so callbacks reach the listener before returning.
 * placement() and vendor() build the nested maps the config parser reads. clearCaches runs before
 * and after every test, emptying the strategy and vendor caches and dropping every placement
 * except the bundled sample, so each test parses its config afresh.
 */
package com.oh.ad.core

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import com.oh.ad.core.base.AdAdapter
import com.oh.ad.core.base.AdError
import com.oh.ad.core.base.AdObject
import com.oh.ad.core.base.VendorConfig
import com.oh.ad.core.common.preference.Preferences
import com.oh.ad.core.loadcontroller.StrategyCache
import com.oh.ad.core.loadcontroller.loadcenter.AdLoadCenter
import com.oh.ad.core.utils.ScreenUtils
import com.oh.framework.app.config.RemoteConfig
import com.oh.framework.utils.ConfigUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AdLoadCenterTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Fetched anew on each use, so a write through this map changes what later loads see; the cast
     * assumes the node is a mutable map.
     */
    @Suppress("UNCHECKED_CAST")
    private val placements
        get() = ConfigUtils.getValue(RemoteConfig.getInstance().config, "data", "placement_config") as MutableMap<String, Any?>

    @Before
    @After
    fun clearCaches() {
        StrategyCache.cache!!.clear()
        VendorConfig.cache!!.clear()
        // retainAll on the key view removes the other entries from the map itself, undoing
        // placements a test added.
        placements.keys.retainAll(setOf("InterstitialSample"))
    }

    /** What the listener heard: the loaded ads' placement ids, or the error code (null after a success). */
    private fun load(placement: String, canceled: Boolean = false): List<Any?> {
        val heard = ArrayList<Any?>()
        val center = AdLoadCenter(placement)
        // Set before load so the cancel applies from the start; the test expects code 14001 for
        // it.
        center.canceled = canceled
        center.listener = object : AdLoadCenter.LoadListener {
            override fun onSuccess(ads: List<AdObject?>) {
                // Each success adds one entry, the placement ids of the delivered ads; the !!
                // assumes no null ad reaches the listener.
                heard.add(ads.map { it!!.vendorConfig.placementId })
            }

            override fun onError(error: AdError?) {
                heard.add(error?.code)
            }
        }
        center.load(context, 0, null)
        // Advances the paused main looper's clock by one second and runs everything due by then,
        // so posted callbacks and timeouts reach the listener before the list is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return heard
    }

    /**
     * Builds one aditems_info entry: id and primaryView go under aditem_config.adapter_params,
     * customParams under custom_params, and request limits under request_config.
     */
    private fun vendor(name: String, id: String?, requestConfig: Map<String, Any> = emptyMap(), customParams: Map<String, Any> = emptyMap(),
                       primaryView: Map<String, Any> = emptyMap()) = mapOf(
        "vendor_name" to name,
        "aditem_config" to mapOf("adapter_params" to mapOf("id" to id, "primaryView" to primaryView), "custom_params" to customParams),
        "request_config" to requestConfig)

    /**
     * Each pair becomes one group, the first value its parallelCount and the second its ordered
     * vendor keys, which are looked up in vendors.
     */
    private fun placement(name: String, groups: List<Pair<Int, List<String>>>, vendors: Map<String, Map<String, Any?>>) {
        placements[name] = mapOf(
            "load_config" to mapOf("groups" to groups.map { mapOf("parallelCount" to it.first, "aditem_list" to it.second) }),
            "aditems_info" to vendors)
    }

    @Test
    fun samplePlacementLoadsTheMaxAdAfterTheToponVendorFallsBack() {
        // The listener hears a success and then onError with no error, which adds null; the only
        // ad comes from the second vendor, reached after the first falls back.
        assertEquals(listOf(listOf("max_interstitial_sample"), null), load("InterstitialSample"))
    }

    @Test
    fun parseDropsUnusableVendorsAndGroupsAndClampsValues() {
        // noName has an empty vendor name and noId an empty id, so both are dropped; the second
        // group holds only noId and disappears; parallelCount 20 is cut to 8 and 0 raised to 1.
        placement("P", listOf(20 to listOf("noName", "noId", "good"), 1 to listOf("noId"), 0 to listOf("clamped")), mapOf(
            "noName" to vendor("", "x"),
            "noId" to vendor("maxinterstitial", ""),
            "good" to vendor("maxinterstitial", "good", customParams = mapOf("loadTimeout" to 100)),
            "clamped" to vendor("maxinterstitial", "clamped", customParams = mapOf("loadTimeout" to 100_000),
                primaryView = mapOf("widthRatio" to 2, "widthOffset" to 60, "heightRatio" to 10))))
        assertEquals(listOf(listOf("good"), null), load("P"))

        val groups = StrategyCache.cache!!["P"]!!.groups
        assertEquals(listOf(8, 1), groups.map { it.parallelCount })
        assertEquals(listOf(listOf("good"), listOf("clamped")), groups.map { g -> g.vendors.map { it.placementId } })
        // A loadTimeout of 100 is raised to 500, and the other vendor's 100000 is cut to 60000.
        assertEquals(500, groups[0].vendors[0].loadTimeout)
        val clamped = groups[1].vendors[0]
        assertEquals(60_000, clamped.loadTimeout)
        // A widthRatio of 2 and a heightRatio of 10 are out of range, so the width is expected to
        // be the full screen width in dp and the height width / 1.9, for example 189 on a 360 dp
        // screen.
        assertEquals(ScreenUtils.screenWidthDp(), clamped.widthPx)
        assertEquals((clamped.widthPx / 1.9f).toInt(), clamped.heightPx)
    }

    @Test
    fun requestLimitsSkipTheVendor() {
        // Four single-vendor placements, each using its limit type as key and vendor id, so each
        // keeps its own REQUEST_TIME_ entry in the request log.
        for ((key, limits) in mapOf(
            "daily" to mapOf("countDaily" to 2),
            "hourly" to mapOf("countHourly" to 1),
            "interval" to mapOf("countDaily" to 10, "intervalSecond" to 60),
            "ratio" to mapOf("requestRatio" to 1e-30))) {
            placement(key, listOf(1 to listOf(key)), mapOf(key to vendor("maxinterstitial", key, limits)))
        }
        val ok = { id: String -> listOf(listOf(id), null) }
        // countDaily 2 lets two loads through; the third skips the only vendor and ends with
        // 13003.
        assertEquals(listOf(ok("daily"), ok("daily"), listOf(13003)), List(3) { load("daily") })
        assertEquals(listOf(ok("hourly"), listOf(13003)), List(2) { load("hourly") })
        val prefs = Preferences("ohads_request_log", 0)
        // The last request time is stored per vendor id; moving its hour forward by one, with 23
        // wrapping to 0 on the same day, puts the next load in another hour, so the hourly count
        // no longer blocks it.
        val otherHour = Calendar.getInstance().apply { timeInMillis = prefs.getLong("REQUEST_TIME_hourly") }
        otherHour.set(Calendar.HOUR_OF_DAY, (otherHour.get(Calendar.HOUR_OF_DAY) + 1) % 24)
        prefs.putLong("REQUEST_TIME_hourly", otherHour.timeInMillis)
        assertEquals(ok("hourly"), load("hourly"))
        assertEquals(listOf(ok("interval"), listOf(13003)), List(2) { load("interval") })
        // Pushing the stored time back 61 seconds clears the 60-second interval, while countDaily
        // 10 still has room.
        prefs.putLong("REQUEST_TIME_interval", prefs.getLong("REQUEST_TIME_interval") - 61_000)
        assertEquals(ok("interval"), load("interval"))
        // A requestRatio of 1e-30 is expected to skip the vendor on this load.
        assertEquals(listOf(13003), load("ratio"))
    }

    @Test
    fun parallelSlotsFanOutAndTheFirstAdStopsTheOthers() {
        // With two slots the first two vendors start together; the single-id result shows that the
        // first ad delivered ends the load, so no second ad is reported.
        placement("P", listOf(2 to listOf("topon", "maxA", "maxB")), mapOf(
            "topon" to vendor("toponinterstitial", "topon"),
            "maxA" to vendor("maxinterstitial", "A"),
            "maxB" to vendor("maxinterstitial", "B")))
        assertEquals(listOf(listOf("A"), null), load("P"))
    }

    @Test
    fun errorCodes() {
        // The test expects 110001 for a placement absent from the config and 14001 for a load
        // canceled before it starts.
        assertEquals(listOf(110001), load("missing"))
        assertEquals(listOf(14001), load("InterstitialSample", canceled = true))

        placement("failing", listOf(1 to listOf("topon"), 1 to listOf("max")), mapOf(
            "topon" to vendor("toponinterstitial", "topon"), "max" to vendor("maxinterstitial", "max")))
        placement("unknown", listOf(1 to listOf("x")), mapOf("x" to vendor("somevendor", "x")))
        // The first group's vendor fails and the next group's vendor loads, so later groups act as
        // fallbacks; an unknown vendor_name leaves nothing to load and gives 13003.
        assertEquals(listOf(listOf("max"), null), load("failing"))
        assertEquals(listOf(13003), load("unknown"))

        // With no active network, the load is expected to end with 18001.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(listOf(18001), load("failing"))

        // Once the app is marked debuggable, the unknown vendor name is expected to throw instead
        // of reporting 13003.
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertTrue(runCatching { load("unknown") }.exceptionOrNull() is RuntimeException)
    }

    @Test
    fun adapterReportsOnceAndTimesOutWhileLoading() {
        val results = ArrayList<Int?>()
        val adapter = object : AdAdapter(VendorConfig("v", "id")) {
            override fun startLoad(context: Context, container: ViewGroup?) {}
            fun deliver() = report(listOf(AdObject(config)), null)
        }
        // Records the error code, or the number of ads on success.
        adapter.onResult = { _, ads, error -> results.add(error?.code ?: ads!!.size) }
        // A timeout while state is 0 does nothing; once state is 1 it reports TIMEOUT, moves state
        // to 2 and clears onResult, so the later delivery and second timeout add nothing.
        adapter.onLoadTimeout()
        assertEquals(0, adapter.state)
        adapter.state = 1
        adapter.onLoadTimeout()
        adapter.deliver()
        adapter.onLoadTimeout()
        assertEquals(listOf(AdAdapter.TIMEOUT), results)
        assertEquals(2, adapter.state)
        assertNull(adapter.onResult)
    }
}
