package androidx.constraintlayout.motion.widget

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
class FHelpersTest {
    private val context: Context = RuntimeEnvironment.getApplication()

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
        f.attributionReported = false
        val answers = ArrayList<Boolean>()
        f.reportAdjustAttribution(attribution("Organic"), true) { answers.add(it) }
        f.reportAdjustAttribution(attribution("Facebook"), false) { answers.add(it) }
        assertEquals(listOf(true), answers)
        val stored = JSONObject(context.getSharedPreferences("ohads_arkengine_data", 0).getString("ADJUST_ATTRIBUTE", null)!!)
        assertEquals("Organic", stored.getString("network"))
        assertEquals("1.5", stored.getString("costAmount"))
        assertEquals("", stored.getString("costType"))
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").count { it.msg.startsWith("wr_adjust_attribution_callback") })

        f.attributionReported = false
        f.reportAdjustAttribution(attribution("Facebook"), false) { answers.add(it) }
        assertEquals(listOf(true, false), answers)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("wr_adjust_attribution_query") && "network=Facebook" in it.msg })
    }

    @Test
    fun messageEnvelopeRoundTrip() {
        val sealed = f.encryptAes("héllo, world")!!
        assertTrue(sealed.matches(Regex("3[0-9a-f]{48}.+", RegexOption.DOT_MATCHES_ALL)))
        assertEquals("héllo, world", f.decryptAes(sealed))
        assertEquals("", f.decryptAes(""))
        assertEquals("short", f.decryptAes("short"))

        val message = f.encryptJsonMessage(JSONObject().put("a", 1))
        assertEquals(3, message.getInt("cypher"))
        assertEquals("{\"a\":1}", f.decryptAes(message.getString("message")))
    }

    private fun zip(vararg entries: Pair<String, String>): CipherInputStream {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { out -> for ((name, text) in entries) { out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray()) } }
        return CipherInputStream(ByteArrayInputStream(bytes.toByteArray()), NullCipher())
    }

    @Test
    fun unzipReadsTheFirstFileOnly() {
        assertEquals("first", f.unzipFirstEntry(zip("a.txt" to "first", "b.txt" to "second"))!!.readBytes().decodeToString())
        assertNull(f.unzipFirstEntry(zip("dir/" to "")))
        assertNull(f.unzipFirstEntry(CipherInputStream(ByteArrayInputStream("not a zip".toByteArray()), NullCipher())))
    }

    @Test
    fun jsonMergeIsDeep() {
        val first = JSONObject("""{"a":1,"b":{"c":1,"d":2},"e":[1,{"x":1,"y":2}]}""")
        val second = JSONObject("""{"b":{"c":3},"e":[5,{"x":9}],"f":4}""")
        assertEquals(JSONObject("""{"a":1,"b":{"c":3,"d":2},"e":[5,{"x":9,"y":2}],"f":4}""").toString(),
            f.mergeJsonObjects(first, second).toString())
        assertSame(first, f.mergeJsonObjects(first, JSONObject()))
        assertSame(second, f.mergeJsonObjects(null, second))
        val array = JSONArray("[1]")
        assertSame(array, f.mergeJsonArrays(array, JSONArray()))
        assertEquals("[1]", f.mergeJsonArrays(JSONArray(), JSONArray("[1]")).toString())
    }

    @Test
    fun configValuesFallBackToTheDefault() {
        assertEquals(1, f.getConfigInt(7, "version"))
        assertEquals(7, f.getConfigInt(7, "missing"))
        assertEquals(7, f.getConfigInt(7, "data"))
        assertTrue(f.getConfigBoolean(false, "data", "placement_config", "InterstitialSample", "aditems_info", "maxinterstitial", "isEnable"))
        assertFalse(f.getConfigBoolean(false, "version"))
    }

    @Test
    fun compactHashTableUnlinksEntries() {
        assertTrue(f.newBuffer(2) is ByteArray)
        assertTrue(f.newBuffer(512) is ShortArray)
        assertTrue(f.newBuffer(131072) is IntArray)
        for (bad in listOf(1, 3, 0x40000000 * -2)) assertThrows(IllegalArgumentException::class.java) { f.newBuffer(bad) }

        // four keys in one bucket of eight
        val mask = 7
        val buffer = f.newBuffer(8)
        val keys = (0..99).map { "k$it" }.groupBy { CommonUtils.smearedHash(it) and mask }.values.first { it.size >= 4 }
            .take(4).toTypedArray<Any?>()
        val next = IntArray(keys.size)
        for (slot in keys.indices) {
            val hash = CommonUtils.smearedHash(keys[slot])
            next[slot] = (hash and mask.inv()) or f.readHashEntry(hash and mask, buffer)
            f.writeHashEntry(hash and mask, slot + 1, buffer)
        }
        // the last key inserted heads the chain: remove from its middle, head and tail
        for (slot in listOf(1, 3, 0, 2)) {
            assertEquals(-1, f.removeFromHashTable(keys[slot], "no", mask, buffer, next, keys, arrayOfNulls(keys.size)))
            assertEquals(slot, f.removeFromHashTable(keys[slot], null, mask, buffer, next, keys, null))
            assertEquals(-1, f.removeFromHashTable(keys[slot], null, mask, buffer, next, keys, null))
        }
        assertEquals(0, (0..mask).sumOf { f.readHashEntry(it, buffer) })
    }

    @Test
    fun collectionsBecomeArrays() {
        assertArrayEquals(arrayOf<Any?>(1, 2, 3), f.collectionToArray(listOf(1, 2, 3)))
        assertSame(f.EMPTY_OBJECTS, f.collectionToArray(emptyList<Any>()))
        // a collection that grows while it is copied
        val growing = object : AbstractCollection<Int>() {
            override val size = 1
            override fun iterator() = listOf(1, 2, 3).iterator()
        }
        assertArrayEquals(arrayOf<Any?>(1, 2, 3), f.collectionToArray(growing))

        val target = arrayOf<Any?>("x", "x", "x", "x")
        assertSame(target, f.collectionToTypedArray(listOf("a", "b"), target))
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "x"), target)
        val bigger = f.collectionToTypedArray(listOf("a", "b", "c"), arrayOfNulls<String>(1) as Array<Any?>)
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), bigger)
        assertTrue(bigger is Array<*> && bigger.javaClass.componentType == String::class.java)
    }

    private fun message(block: () -> Unit) = runCatching(block).exceptionOrNull()?.message

    @Test
    fun preconditionMessages() {
        assertEquals("index (3) must be less than size (3)", message { f.checkElementIndex(3, 3) })
        assertEquals("index (-1) must not be negative", message { f.checkElementIndex(-1, 3) })
        assertEquals("index (4) must not be greater than size (3)", message { f.checkPositionIndex(4, 3) })
        assertEquals("start index (-1) must not be negative", message { f.checkFromToIndex(-1, 2, 3) })
        assertEquals("end index (4) must not be greater than size (3)", message { f.checkFromToIndex(0, 4, 3) })
        assertEquals("end index (1) must not be less than start index (2)", message { f.checkFromToIndex(2, 1, 3) })
        assertNull(message { f.checkFromToIndex(1, 3, 3); f.checkElementIndex(2, 3); f.checkPositionIndex(3, 3) })
        assertEquals("broken", message { f.checkState(false, "broken") })
        assertEquals("1 and %s", CommonUtils.format("%s and %s", 1))
        assertEquals("1 [2, 3]", CommonUtils.format("%s", 1, 2, 3))
    }

    @Test
    fun smallHelpers() {
        assertEquals(context.packageName, f.getProcessName())
        assertTrue(f.isBodyMethod("PATCH") && !f.isBodyMethod("GET"))
        assertTrue(f.isKnownHttpMethod("DELETE") && !f.isKnownHttpMethod("GET"))
        assertEquals(listOf(2, 3, 4, 1, 4, 4), listOf("a.css", "b.js", "c.png", "d.html", "e.txt", "").map { f.guessResourceType(if (it.isEmpty()) it else "http://h/$it") })
        assertEquals(5L, f.randomLongInRange(Random(1), 5L..5L))
        assertTrue(f.randomLongInRange(Random(1), Long.MIN_VALUE..Long.MAX_VALUE) is Long)
        assertThrows(IllegalArgumentException::class.java) { f.randomLongInRange(Random(1), 5L..4L) }
        assertEquals(listOf(3, 11, 15), listOf('3', 'b', 'F').map { f.hexDigitValue(it) })
        assertThrows(IllegalArgumentException::class.java) { f.hexDigitValue('g') }
        @Suppress("UNCHECKED_CAST")
        fun c(s: String?) = s as Comparable<Any?>?
        assertEquals(listOf(0, -1, 1, -1), listOf(f.compareNullable(null, null), f.compareNullable(null, c("a")), f.compareNullable(c("a"), null), f.compareNullable(c("a"), c("b"))))
        assertEquals("boom", message { f.throwOnFailure(f.createFailure(IllegalStateException("boom"))) })
        f.throwOnFailure("fine")
    }

    @Test
    fun closingAndAppending() {
        val failing = Closeable { throw IOException("close") }
        val cause = IllegalStateException("cause")
        f.closeFinally(failing, cause)
        assertEquals("close", cause.suppressed.single().message)
        assertThrows(IOException::class.java) { f.closeFinally(failing, null) }
        f.closeQuietly(failing)
        assertThrows(IllegalStateException::class.java) { f.closeQuietly { throw IllegalStateException() } }

        val sb = StringBuilder()
        for (element in listOf("a", 'b', 3, null)) f.appendElement(sb, element, null)
        f.appendElement(sb, 4) { "<$it>" }
        assertEquals("ab3null<4>", sb.toString())

        val seen = ArrayList<String>()
        val item = object { override fun toString() = "item".also { seen.add(it) } }
        f.debugEnabled = false
        f.logDebug(item)
        f.debugEnabled = true
        f.logDebug(item)
        f.debugEnabled = false
        assertEquals(1, seen.size)
        f.appendErrorLog("tag:", StringBuilder(), RuntimeException("x"), "ErrorTag")
        assertEquals("tag:java.lang.RuntimeException: x", ShadowLog.getLogsForTag("ErrorTag").single().msg)
    }

    @Test
    fun scopesAndAdSdk() {
        val scope = f.createMainScope()
        assertTrue(f.isScopeActive(scope))
        f.cancelScope(scope)
        assertFalse(f.isScopeActive(scope))
        assertThrows(IllegalStateException::class.java) {
            f.cancelScope(object : CoroutineScope {
                override val coroutineContext = Dispatchers.Main
            })
        }

        a_2.a().c = null
        assertFalse(f.isSdkInitialized())
        assertNull(f.getAdContext())
        a_2.a().c = a_2.Host(1, context)
        assertTrue(f.isSdkInitialized())
        assertSame(context, f.getAdContext())
        a_2.a().c = null
    }
}
