/*
 * Checks the wifi scan, list and speed-test screens under Robolectric by driving the activities
 * and then reading the shared state they leave in WifiHelper, such as wifiItems, speedText and
 * speedSamples. Network tests send all traffic through a proxy set by system properties. That
 * proxy points either at a closed port or at a MockWebServer, and tearDown clears the properties
 * so one test's proxy never reaches the next. Activities that start worker threads are built
 * inside runWorkers, so those threads have ended and their posted main-thread work has run before
 * any assertion.
 */
package com.soltanor.app.module.wifisecurity

import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltanor.app.R
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class WifiSecurityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance per test method, so each test that starts this server gets
     * its own port.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // Both schemes are cleared even in tests that never set them; left set, every later HTTP
        // call in the same JVM would go to this test's port.
        for (key in listOf("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort")) System.clearProperty(key)
        server.shutdown()
    }

    /** Runs block, then waits for the worker threads it started and runs what they posted. */
    private fun <T> runWorkers(block: () -> T): T {
        // The thread set is taken before block so that only threads started by block are joined,
        // and threads already alive are left alone.
        val before = Thread.getAllStackTraces().keys
        val result = block()
        for (thread in Thread.getAllStackTraces().keys - before) {
            // Only threads with the default "Thread-" name are waited on, each for at most 30 s,
            // so a stuck worker delays the test rather than hanging it.
            if (thread.name.startsWith("Thread-")) thread.join(30_000)
        }
        // Idling the main looper runs the callbacks the workers posted, so the UI and state
        // changes made there are visible to the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    /** Sends every request through a proxy at this machine's port: no test reaches the internet. */
    private fun proxyTo(port: Int) {
        for (scheme in listOf("http", "https")) {
            // The JVM's default ProxySelector reads these properties, and OkHttp uses that
            // selector when a client sets no proxy of its own.
            System.setProperty("$scheme.proxyHost", "127.0.0.1")
            System.setProperty("$scheme.proxyPort", port.toString())
        }
    }

    @Test
    fun scanFillsTheNetworksWithTheirVendorsThenOpensTheMainList() {
        // "Short" has only two octets, too short for a vendor prefix, and like the unknown
        // 12:34:56 prefix it is expected to get an empty vendor.
        shadowOf(context.getSystemService(WifiManager::class.java)).setScanResults(listOf(
            ShadowScanResult.newInstance("Home", "00:03:93:aa:bb:cc", "", -40, 2412),
            ShadowScanResult.newInstance("Cafe", "04:10:6B:11:22:33", "", -60, 2437),
            ShadowScanResult.newInstance("Other", "12:34:56:78:9a:bc", "", -70, 5180),
            ShadowScanResult.newInstance("Short", "00:03", "", -80, 5200)))
        val activity = runWorkers { Robolectric.buildActivity(WifiScanActivity::class.java).setup().get() }

        // Items keep the scan order and carry the vendor matched from the BSSID prefix, for
        // example 00:03:93 to Apple and 04:10:6B to Xiaomi.
        assertEquals(listOf("Home" to "Apple", "Cafe" to "Xiaomi", "Other" to "", "Short" to ""),
            WifiHelper.wifiItems.map { it.ssid to it.manufacturer })
        assertEquals(-40, WifiHelper.wifiItems[0].signal)
        assertTrue(System.currentTimeMillis() - WifiHelper.lastUpdateTime < 10_000)
        assertEquals(WifiMainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scanLeftBeforeItEndsOpensNothing() {
        // finish() runs while the scan worker is still going; once the worker ends and its posted
        // work runs, the test expects no activity to be started.
        val activity = runWorkers { Robolectric.buildActivity(WifiScanActivity::class.java).setup().get().also { it.finish() } }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun mainListShowsTheLastSpeedAndOpensTheSpeedTest() {
        // An empty speedText is expected to show the default "1.1 MB/s" in the row.
        WifiHelper.speedText = ""
        val controller = Robolectric.buildActivity(WifiMainActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recycler_view)
        // Robolectric runs no layout pass by itself, so the list is measured and laid out at 320 x
        // 470 before the first row is read; each call lays out again to pick up rebound rows.
        fun row(): View {
            list.measure(0, 0)
            list.layout(0, 0, 320, 470)
            return list.getChildAt(0)
        }
        assertEquals("1.1 MB/s", row().findViewById<TextView>(R.id.speed_value_label).text.toString())

        WifiHelper.speedText = "2.5 MB/s"
        // Pausing and resuming is expected to rebind the row with the new speedText.
        controller.pause().resume()
        assertEquals("2.5 MB/s", row().findViewById<TextView>(R.id.speed_value_label).text.toString())
        row().performClick()
        assertEquals(WifiSpeedActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun speedTestWithNoNetworkStillEndsWithTheUploadResult() {
        // The port comes from a throwaway socket that is closed at once, so every proxied
        // connection is refused and the speed test sees no network.
        proxyTo(ServerSocket(0).use { it.localPort })
        val activity = runWorkers { Robolectric.buildActivity(WifiSpeedActivity::class.java).setup().get() }

        assertEquals(List(50) { 0L }, WifiHelper.speedSamples)
        assertEquals("0 B/s", WifiHelper.speedText)
        val binding = activity.binding
        assertEquals("0", binding.downloadSpeedValueLabel.text.toString())
        assertEquals(context.getString(R.string.wifi_upload_testing), binding.statusLabel.text.toString())
        // Even without a network, the upload speed is expected to fall from 204,800 to 307,200
        // bytes per second, that is 200 to 300 KiB/s.
        assertTrue(activity.uploadSpeed in 204800L..307200L)
        // The labels show formatFileSize split at its space; for example, "250 kB" gives the value
        // "250" and the unit "kB".
        val (value, unit) = Formatter.formatFileSize(activity, activity.uploadSpeed).split(" ")
        assertEquals(value, binding.uploadSpeedValueLabel.text.toString())
        assertEquals(unit, binding.uploadSpeedUnitLabel.text.toString())
    }

    @Test
    fun speedSamplesAreTheBytesReadOverTheElapsedTime() {
        // CONNECT requests, which open https tunnels through a proxy, get 403, so only plain http
        // requests receive the 100,000-byte body.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.method == "CONNECT") MockResponse().setResponseCode(403)
                else MockResponse().setBody(Buffer().write(ByteArray(100_000)))
        }
        server.start()
        proxyTo(server.port)
        runWorkers { Robolectric.buildActivity(WifiSpeedActivity::class.java).setup().get() }

        val samples = WifiHelper.speedSamples
        // Sample i is the byte total over i x 0.1 s, so the 20th sample (index 19), taken at 2.0
        // s, times 2 gives the total read.
        val total = samples[19] * 2
        // Each body is read whole, so the total is a positive multiple of 100,000.
        assertTrue(total > 0 && total % 100_000 == 0L)
        // From 2.0 s to 5.0 s the total no longer grows, and each sample is the same total over a
        // longer time; a total of 300,000 gives 100,000 at i = 30.
        for (i in 20..50) assertEquals((total * 1.0f / (i * 0.1f)).toLong(), samples[i - 1])
    }

    @Test
    fun readWorkerCountsTheBytesOfItsCallAndEndsQuietlyOnErrors() {
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(12_345))))
        server.start()
        val readSizes = HashMap<Call, Long>()
        // The interceptor records, keyed by call, the bytes read from each response into
        // readSizes.
        val client = OkHttpClient.Builder().addInterceptor(ReadSizeInterceptor(readSizes)).build()
        val call = client.newCall(Request.Builder().url(server.url("/file")).build())
        // run() executes the call on the current thread, so the count is in the map once it
        // returns.
        WifiWorker(call, 7).run()
        assertEquals(mapOf(call to 12_345L), readSizes)

        val canceled = client.newCall(Request.Builder().url(server.url("/file")).build())
        canceled.cancel()
        // A call canceled before it runs ends without throwing and leaves no entry.
        WifiWorker(canceled, 7).run()
        assertFalse(readSizes.containsKey(canceled))
    }

    @Test
    fun vendorLookupAndLocationState() {
        val helper = WifiHelper.instance
        // The lookup ignores letter case, as the upper-case and lower-case BSSIDs show.
        assertEquals("Apple", helper.lookupManufacturer("00:03:93:AA:BB:CC"))
        assertEquals("Xiaomi", helper.lookupManufacturer("04:10:6b:11:22:33"))
        // null, an empty string, a cut-short prefix and an unknown prefix each give an empty
        // vendor.
        for (bssid in listOf(null, "", "00:03:9", "12:34:56:78:9a:bc")) assertEquals("", helper.lookupManufacturer(bssid))

        val locationManager = context.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertTrue(WifiHelper.isLocationEnabled())
        // Every provider is turned off, not only GPS, before false is expected.
        for (provider in locationManager.allProviders) shadowOf(locationManager).setProviderEnabled(provider, false)
        assertFalse(WifiHelper.isLocationEnabled())
    }
}
