/*
 * Robolectric tests for AppHelper's assorted utilities: attribution reporting, the encrypted
 * message envelope, zip and JSON helpers, config lookups, a compact hash table, array copying,
 * precondition messages, closing and appending helpers, coroutine scopes and the ad SDK checks.
 * Each test calls the helpers directly and checks return values, stored preferences or captured
 * log lines. attributionReported and debugEnabled are static flags, so the tests that depend on
 * them set them first.
 */
package com.oh.framework.utils

import android.content.Context
import app.background.core.util.CommonUtils
import com.adjust.sdk.AdjustAttribution
import com.bytedance.sdk.component.adexpress.a.a.a_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.CipherInputStream
import javax.crypto.NullCipher
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class AppHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds an attribution with fixed fields where only the network varies; costAmount 1.5 is
     * later expected back as the string 1.5.
     */
    private fun attribution(network: String) = AdjustAttribution().apply {
        this.network = network
        trackerName = "tracker"
        trackerToken = "token"
        campaign = "campaign"
        adgroup = "group"
        costAmount = 1.5
    }

    @Test
    fun attributionIsStoredReportedOnceAndTracked() {
        // The flag is shared static state and decides whether the next report is accepted, so it
        // is reset first.
        AppHelper.attributionReported = false
        val answers = ArrayList<Boolean>()
        // The first report, with true, is stored and answered with true; the second comes while
        // attributionReported is set and gets no answer, so answers holds one entry.
        AppHelper.reportAdjustAttribution(attribution("Organic"), true) { answers.add(it) }
        AppHelper.reportAdjustAttribution(attribution("Facebook"), false) { answers.add(it) }
        assertEquals(listOf(true), answers)
        // The stored JSON keeps the first, Organic report: costAmount is written as a string and
        // an unset costType as an empty string.
        val stored = JSONObject(context.getSharedPreferences("ohads_arkengine_data", 0).getString("ADJUST_ATTRIBUTE", null)!!)
        assertEquals("Organic", stored.getString("network"))
        assertEquals("1.5", stored.getString("costAmount"))
        assertEquals("", stored.getString("costType"))
        // Exactly one callback event is logged under the Analytics tag, even after two reports.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").count { it.msg.startsWith("wr_adjust_attribution_callback") })

        // With the flag cleared, a report with false is answered false and logged as a query event
        // that carries the new network.
        AppHelper.attributionReported = false
        AppHelper.reportAdjustAttribution(attribution("Facebook"), false) { answers.add(it) }
        assertEquals(listOf(true, false), answers)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("wr_adjust_attribution_query") && "network=Facebook" in it.msg })
    }

    @Test
    fun messageEnvelopeRoundTrip() {
        // The sealed form is the digit 3, then 48 lowercase hex characters, then the payload;
        // decrypting restores the text, non-ASCII characters included.
        val sealed = AppHelper.encryptAes("héllo, world")!!
        assertTrue(sealed.matches(Regex("3[0-9a-f]{48}.+", RegexOption.DOT_MATCHES_ALL)))
        assertEquals("héllo, world", AppHelper.decryptAes(sealed))
        // Input without the envelope form, whether empty or short, comes back unchanged.
        assertEquals("", AppHelper.decryptAes(""))
        assertEquals("short", AppHelper.decryptAes("short"))

        // encryptJsonMessage puts the sealed JSON text under message and sets cypher to 3,
        // matching the leading digit above.
        val message = AppHelper.encryptJsonMessage(JSONObject().put("a", 1))
        assertEquals(3, message.getInt("cypher"))
        assertEquals("{\"a\":1}", AppHelper.decryptAes(message.getString("message")))
    }

    /**
     * Builds an in-memory zip of the given entries and wraps it in a CipherInputStream with a
     * NullCipher, which passes bytes through unchanged, so the helper gets a CipherInputStream
     * without real encryption.
     */
    private fun zip(vararg entries: Pair<String, String>): CipherInputStream {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { out -> for ((name, text) in entries) { out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray()) } }
        return CipherInputStream(ByteArrayInputStream(bytes.toByteArray()), NullCipher())
    }

    @Test
    fun unzipReadsTheFirstFileOnly() {
        // Only the first entry's bytes come back; a zip whose first entry is a directory and bytes
        // that are not a zip both yield null.
        assertEquals("first", AppHelper.unzipFirstEntry(zip("a.txt" to "first", "b.txt" to "second"))!!.readBytes().decodeToString())
        assertNull(AppHelper.unzipFirstEntry(zip("dir/" to "")))
        assertNull(AppHelper.unzipFirstEntry(CipherInputStream(ByteArrayInputStream("not a zip".toByteArray()), NullCipher())))
    }

    @Test
    fun jsonMergeIsDeep() {
        // Objects merge key by key with the second winning, and arrays merge by index, so
        // [1,{x:1,y:2}] with [5,{x:9}] gives [5,{x:9,y:2}], nested objects merging the same way.
        val first = JSONObject("""{"a":1,"b":{"c":1,"d":2},"e":[1,{"x":1,"y":2}]}""")
        val second = JSONObject("""{"b":{"c":3},"e":[5,{"x":9}],"f":4}""")
        assertEquals(JSONObject("""{"a":1,"b":{"c":3,"d":2},"e":[5,{"x":9,"y":2}],"f":4}""").toString(),
            AppHelper.mergeJsonObjects(first, second).toString())
        // When one side is empty or null, the other instance is returned as it is, not a copy.
        assertSame(first, AppHelper.mergeJsonObjects(first, JSONObject()))
        assertSame(second, AppHelper.mergeJsonObjects(null, second))
        val array = JSONArray("[1]")
        assertSame(array, AppHelper.mergeJsonArrays(array, JSONArray()))
        // An empty first array still yields the second array's contents.
        assertEquals("[1]", AppHelper.mergeJsonArrays(JSONArray(), JSONArray("[1]")).toString())
    }

    @Test
    fun configValuesFallBackToTheDefault() {
        // Lookups run against the bundled remote config: version is 1, while a missing key or an
        // object node such as data falls back to the default 7.
        assertEquals(1, AppHelper.getConfigInt(7, "version"))
        assertEquals(7, AppHelper.getConfigInt(7, "missing"))
        assertEquals(7, AppHelper.getConfigInt(7, "data"))
        // A deep path reaches the sample placement's isEnable flag, expected true; version is not
        // a boolean, so the default false comes back.
        assertTrue(AppHelper.getConfigBoolean(false, "data", "placement_config", "InterstitialSample", "aditems_info", "maxinterstitial", "isEnable"))
        assertFalse(AppHelper.getConfigBoolean(false, "version"))
    }

    @Test
    fun compactHashTableUnlinksEntries() {
        // newBuffer picks the element width by table size: bytes at 2, shorts at 512, ints at
        // 131072; sizes 1 and 3 and Int.MIN_VALUE (0x40000000 times -2) throw.
        assertTrue(AppHelper.newBuffer(2) is ByteArray)
        assertTrue(AppHelper.newBuffer(512) is ShortArray)
        assertTrue(AppHelper.newBuffer(131072) is IntArray)
        for (bad in listOf(1, 3, 0x40000000 * -2)) assertThrows(IllegalArgumentException::class.java) { AppHelper.newBuffer(bad) }

        // four keys in one bucket of eight
        val mask = 7
        val buffer = AppHelper.newBuffer(8)
        // The keys come from grouping 100 generated keys by bucket and taking four from the first
        // bucket that holds at least four.
        val keys = (0..99).map { "k$it" }.groupBy { CommonUtils.smearedHash(it) and mask }.values.first { it.size >= 4 }
            .take(4).toTypedArray<Any?>()
        val next = IntArray(keys.size)
        for (slot in keys.indices) {
            val hash = CommonUtils.smearedHash(keys[slot])
            // Each next word keeps the hash's high bits plus the old bucket head, and the bucket
            // then points at slot + 1, so 0 means empty and slots are stored one higher.
            next[slot] = (hash and mask.inv()) or AppHelper.readHashEntry(hash and mask, buffer)
            AppHelper.writeHashEntry(hash and mask, slot + 1, buffer)
        }
        // the last key inserted heads the chain: remove from its middle, head and tail
        for (slot in listOf(1, 3, 0, 2)) {
            // A value that does not match leaves the entry and gives -1; a null value removes by
            // key alone and returns the slot; a second removal finds nothing.
            assertEquals(-1, AppHelper.removeFromHashTable(keys[slot], "no", mask, buffer, next, keys, arrayOfNulls(keys.size)))
            assertEquals(slot, AppHelper.removeFromHashTable(keys[slot], null, mask, buffer, next, keys, null))
            assertEquals(-1, AppHelper.removeFromHashTable(keys[slot], null, mask, buffer, next, keys, null))
        }
        // Once all four keys are gone, every bucket is back to 0.
        assertEquals(0, (0..mask).sumOf { AppHelper.readHashEntry(it, buffer) })
    }

    @Test
    fun collectionsBecomeArrays() {
        // Empty input returns the shared EMPTY_OBJECTS array rather than a new one.
        assertArrayEquals(arrayOf<Any?>(1, 2, 3), AppHelper.collectionToArray(listOf(1, 2, 3)))
        assertSame(AppHelper.EMPTY_OBJECTS, AppHelper.collectionToArray(emptyList<Any>()))
        // a collection that grows while it is copied
        val growing = object : AbstractCollection<Int>() {
            override val size = 1
            override fun iterator() = listOf(1, 2, 3).iterator()
        }
        assertArrayEquals(arrayOf<Any?>(1, 2, 3), AppHelper.collectionToArray(growing))

        val target = arrayOf<Any?>("x", "x", "x", "x")
        // A target that is large enough is filled in place and returned, with null written just
        // after the last element and later slots left alone, as the Collection.toArray contract
        // says.
        assertSame(target, AppHelper.collectionToTypedArray(listOf("a", "b"), target))
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "x"), target)
        // A target that is too small gives a new array of the same component type, here String,
        // sized to the collection.
        val bigger = AppHelper.collectionToTypedArray(listOf("a", "b", "c"), arrayOfNulls<String>(1) as Array<Any?>)
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), bigger)
        assertTrue(bigger is Array<*> && bigger.javaClass.componentType == String::class.java)
    }

    private fun message(block: () -> Unit) = runCatching(block).exceptionOrNull()?.message

    @Test
    fun preconditionMessages() {
        // Element indexes must be below size, positions may equal it, and a from-to range checks
        // start, end and their order, each with its own message.
        assertEquals("index (3) must be less than size (3)", message { AppHelper.checkElementIndex(3, 3) })
        assertEquals("index (-1) must not be negative", message { AppHelper.checkElementIndex(-1, 3) })
        assertEquals("index (4) must not be greater than size (3)", message { AppHelper.checkPositionIndex(4, 3) })
        assertEquals("start index (-1) must not be negative", message { AppHelper.checkFromToIndex(-1, 2, 3) })
        assertEquals("end index (4) must not be greater than size (3)", message { AppHelper.checkFromToIndex(0, 4, 3) })
        assertEquals("end index (1) must not be less than start index (2)", message { AppHelper.checkFromToIndex(2, 1, 3) })
        assertNull(message { AppHelper.checkFromToIndex(1, 3, 3); AppHelper.checkElementIndex(2, 3); AppHelper.checkPositionIndex(3, 3) })
        assertEquals("broken", message { AppHelper.checkState(false, "broken") })
        // format fills %s slots in turn, leaves unfilled slots as they are, and appends extra
        // arguments in square brackets.
        assertEquals("1 and %s", CommonUtils.format("%s and %s", 1))
        assertEquals("1 [2, 3]", CommonUtils.format("%s", 1, 2, 3))
    }

    @Test
    fun smallHelpers() {
        // In the test run, the process name equals the package name.
        assertEquals(context.packageName, AppHelper.getProcessName())
        assertTrue(AppHelper.isBodyMethod("PATCH") && !AppHelper.isBodyMethod("GET"))
        assertTrue(AppHelper.isKnownHttpMethod("DELETE") && !AppHelper.isKnownHttpMethod("GET"))
        // The expected types are 2 for .css, 3 for .js, 1 for .html, and 4 for .png, .txt and an
        // empty URL.
        assertEquals(listOf(2, 3, 4, 1, 4, 4), listOf("a.css", "b.js", "c.png", "d.html", "e.txt", "").map { AppHelper.guessResourceType(if (it.isEmpty()) it else "http://h/$it") })
        // A one-value range returns that value, the full Long range must still return a value, and
        // an empty range throws.
        assertEquals(5L, AppHelper.randomLongInRange(Random(1), 5L..5L))
        assertTrue(AppHelper.randomLongInRange(Random(1), Long.MIN_VALUE..Long.MAX_VALUE) is Long)
        assertThrows(IllegalArgumentException::class.java) { AppHelper.randomLongInRange(Random(1), 5L..4L) }
        // Hex digits are read in either case, and a non-hex character throws.
        assertEquals(listOf(3, 11, 15), listOf('3', 'b', 'F').map { AppHelper.hexDigitValue(it) })
        assertThrows(IllegalArgumentException::class.java) { AppHelper.hexDigitValue('g') }
        @Suppress("UNCHECKED_CAST")
        fun c(s: String?) = s as Comparable<Any?>?
        assertEquals(listOf(0, -1, 1, -1), listOf(AppHelper.compareNullable(null, null), AppHelper.compareNullable(null, c("a")), AppHelper.compareNullable(c("a"), null), AppHelper.compareNullable(c("a"), c("b"))))
        // A failure built from an exception rethrows it, and any other value passes through.
        assertEquals("boom", message { AppHelper.throwOnFailure(AppHelper.createFailure(IllegalStateException("boom"))) })
        AppHelper.throwOnFailure("fine")
    }

    @Test
    fun closingAndAppending() {
        val failing = Closeable { throw IOException("close") }
        val cause = IllegalStateException("cause")
        // With a cause, the failing close is added to the cause's suppressed list; without one,
        // the close exception is thrown.
        AppHelper.closeFinally(failing, cause)
        assertEquals("close", cause.suppressed.single().message)
        assertThrows(IOException::class.java) { AppHelper.closeFinally(failing, null) }
        // closeQuietly swallows an IOException but lets an IllegalStateException through.
        AppHelper.closeQuietly(failing)
        assertThrows(IllegalStateException::class.java) { AppHelper.closeQuietly { throw IllegalStateException() } }

        val sb = StringBuilder()
        // Strings, chars, numbers and null append as their text; a transform, when given, is
        // applied first, giving <4>.
        for (element in listOf("a", 'b', 3, null)) AppHelper.appendElement(sb, element, null)
        AppHelper.appendElement(sb, 4) { "<$it>" }
        assertEquals("ab3null<4>", sb.toString())

        val seen = ArrayList<String>()
        // toString records each call, so the count shows whether logDebug built the message: with
        // debugEnabled false it is not called.
        val item = object { override fun toString() = "item".also { seen.add(it) } }
        AppHelper.debugEnabled = false
        AppHelper.logDebug(item)
        AppHelper.debugEnabled = true
        AppHelper.logDebug(item)
        AppHelper.debugEnabled = false
        assertEquals(1, seen.size)
        // The error line is the prefix followed by the throwable's toString, logged under the
        // given tag.
        AppHelper.appendErrorLog("tag:", StringBuilder(), RuntimeException("x"), "ErrorTag")
        assertEquals("tag:java.lang.RuntimeException: x", ShadowLog.getLogsForTag("ErrorTag").single().msg)
    }

    @Test
    fun scopesAndAdSdk() {
        // A main scope stays active until cancelScope; canceling a scope whose context has no Job
        // throws IllegalStateException.
        val scope = AppHelper.createMainScope()
        assertTrue(AppHelper.isScopeActive(scope))
        AppHelper.cancelScope(scope)
        assertFalse(AppHelper.isScopeActive(scope))
        assertThrows(IllegalStateException::class.java) {
            AppHelper.cancelScope(object : CoroutineScope {
                override val coroutineContext = Dispatchers.Main
            })
        }

        // isSdkInitialized and getAdContext are expected to follow the c field of a_2.a(): null
        // gives false and no context, a Host holding this context gives true and that context; the
        // field is nulled again at the end.
        a_2.a().c = null
        assertFalse(AppHelper.isSdkInitialized())
        assertNull(AppHelper.getAdContext())
        a_2.a().c = a_2.Host(1, context)
        assertTrue(AppHelper.isSdkInitialized())
        assertSame(context, AppHelper.getAdContext())
        a_2.a().c = null
    }
}
