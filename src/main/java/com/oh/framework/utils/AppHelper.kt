/*
 * Groups static helpers used across the app: text spans, coroutine scope control, remote config
 * lookups, the process name, attribution reporting, a chained hash table with compact bucket
 * arrays, AES message wrapping, JSON merging and index checks. Shared state sits in companion
 * fields such as the cached processName and the attributionReported flag. An instance is the app's
 * analytics tracker: AppBase.onCreate stores one in CommonHelpers.tracker, its track forwards to
 * Analytics.logEvent, and reportAdjustAttribution sends its events through that tracker.
 */
package com.oh.framework.utils

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.g0

import app.background.core.util.CommonUtils
import app.background.core.util.StringDecoder

import com.adjust.sdk.AdjustAttribution
import com.bumptech.glide.manager.n
import com.oh.ad.arkengineadapter.referrer.OhProtoReferrer
import com.oh.ad.core.analytics.AnalyticsTracker
import com.oh.ad.core.interstitialad.InterstitialAdController
import com.oh.bb.mmkv.MmkvStore
import com.oh.framework.analytics.Analytics
import com.oh.framework.app.config.RemoteConfig
import com.soltanor.app.R

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.zip.ZipInputStream

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

import okio.ByteString.Companion.toByteString

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AppHelper : g0, n, AnalyticsTracker {

    companion object {
        @JvmField var cachedFlag: Boolean? = null
        /**
         * Cache for getProcessName: null means not looked up yet, "" means the lookup failed;
         * either way later calls return the cached value without looking again.
         */
        @JvmField var processName: String? = null
        @JvmField var interstitialAd: InterstitialAdController? = null
        /**
         * Set by reportAdjustAttribution only after the attribution has been stored; once true,
         * further calls return at once.
         */
        @JvmField var attributionReported: Boolean = false
        @JvmField var sdkReady: Boolean = false
        /**
         * logDebug passes only when debugEnabled is true and logLevel is 4 or lower; with the
         * defaults false and 4 nothing passes until debugEnabled is set.
         */
        @JvmField var debugEnabled: Boolean = false
        @JvmField var logLevel: Int = 4

        /**
         * Lowercase digits indexed by value, so HEX_DIGITS[10] is 'a'.
         */
        @JvmField
        val HEX_DIGITS = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        )
        /**
         * Shared zero-length result for collectionToArray when the collection yields nothing, so
         * that case allocates no array.
         */
        @JvmField
        val EMPTY_OBJECTS = emptyArray<Any?>()

        @JvmStatic
        fun hexDigitValue(char: Char): Int {
            // Accepts either letter case: 'b' and 'B' both give 11; any other character throws
            // IllegalArgumentException.
            return when (char) {
                in '0'..'9' -> char - '0'
                in 'a'..'f' -> char - 'a' + 10
                in 'A'..'F' -> char - 'A' + 10
                else -> throw IllegalArgumentException("Unexpected hex digit: $char")
            }
        }

        // -----------------------------------------------------------------------
        // Title / subtitle span helpers
        // -----------------------------------------------------------------------

        @JvmStatic
        fun buildSubtitleSpan(context: Context, text: String): SpannableString {
            // The whole text gets white_90_transparent at 14 dp (the true flag makes the size dip,
            // not pixels); INCLUSIVE_EXCLUSIVE lets text inserted at the start take the style, but
            // not text added at the end.
            val result = SpannableString(text)
            // A failure such as a missing color resource is printed, and the string comes back
            // with whatever spans were set before it.
            try {
                val len = text.length
                result.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_90_transparent)),
                    0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                result.setSpan(AbsoluteSizeSpan(14, true), 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            return result
        }

        @JvmStatic
        fun buildTwoToneSpan(context: Context, splitAt: Int, text: String): SpannableString {
            // Text before splitAt gets white_color at 21 dp and the rest white_90_transparent at
            // 14 dp; "42 files" with splitAt 2 shows "42" large and " files" small.
            val result = SpannableString(text)
            // A splitAt outside 0..length makes setSpan throw; the catch then returns the text
            // with only the spans set before the throw.
            try {
                val len = text.length
                result.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_color)),
                    0, splitAt, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                result.setSpan(AbsoluteSizeSpan(21, true), 0, splitAt, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                result.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_90_transparent)),
                    splitAt, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                result.setSpan(AbsoluteSizeSpan(14, true), splitAt, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            return result
        }

        // -----------------------------------------------------------------------
        // Coroutine / scope helpers
        // -----------------------------------------------------------------------

        @JvmStatic
        fun isScopeActive(scope: CoroutineScope): Boolean {
            // A scope without a Job counts as active, since cancelScope cannot cancel it;
            // otherwise the Job's isActive decides.
            return scope.coroutineContext[Job]?.isActive ?: true
        }

        @JvmStatic
        fun createMainScope(): CoroutineScope {
            // SupervisorJob keeps one failing child from cancelling its siblings or the scope;
            // Dispatchers.Main runs the children on the main thread.
            return CoroutineScope(SupervisorJob() + Dispatchers.Main)
        }

        @JvmStatic
        fun cancelScope(scope: CoroutineScope) {
            // Cancelling the Job cancels every coroutine started in the scope; a scope with no Job
            // throws IllegalStateException instead of being left running unnoticed.
            val job = scope.coroutineContext[Job]
            if (job != null) {
                job.cancel(null)
            } else {
                throw IllegalStateException("Scope cannot be cancelled because it does not have a job: $scope")
            }
        }

        // -----------------------------------------------------------------------
        // Config helpers
        // -----------------------------------------------------------------------

        @JvmStatic
        fun isSdkInitialized(): Boolean =
            com.bytedance.sdk.component.adexpress.a.a.a_2.a().c?.i() == 1

        /**
         * Looks up the nested keys in the remote config; any Number is truncated to Int, so 2.7
         * gives 2, and a result that is not a Number, null included, gives defaultValue.
         * AdCoreState.cfgCode reads "version" this way with default 0.
         */
        @JvmStatic
        fun getConfigInt(defaultValue: Int, vararg keys: String): Int =
            (ConfigUtils.getValue(RemoteConfig.getInstance().config, *keys) as? Number)?.toInt() ?: defaultValue

        /**
         * Only an actual Boolean counts: a string "true" or the number 1 gives defaultValue.
         */
        @JvmStatic
        fun getConfigBoolean(defaultValue: Boolean, vararg keys: String): Boolean =
            (ConfigUtils.getValue(RemoteConfig.getInstance().config, *keys) as? Boolean) ?: defaultValue

        @JvmStatic
        fun randomLongInRange(random: Random, range: LongRange): Long {
            val first = range.first
            val last = range.last
            // An empty range such as 5..4 throws before any draw.
            if (first > last) {
                throw IllegalArgumentException("Cannot get random in empty range: $range")
            }
            // nextLong(from, until) excludes until, so the closed range needs last + 1, e.g. 5..7
            // draws nextLong(5, 8). When last is Long.MAX_VALUE that addition would overflow, so
            // it draws from [first - 1, last) and adds 1; the full Long range uses plain nextLong.
            return if (last < Long.MAX_VALUE) {
                random.nextLong(first, last + 1)
            } else if (first > Long.MIN_VALUE) {
                random.nextLong(first - 1L, last) + 1L
            } else {
                random.nextLong()
            }
        }

        // -----------------------------------------------------------------------
        // Misc helpers
        // -----------------------------------------------------------------------

        @JvmStatic
        fun guessResourceType(url: String?): Int {
            // Classifies by the extension of the URL's path, so the query is ignored:
            // "/a/site.css?v=2" gives 2. Matching is case-sensitive, and empty, null, unparsable
            // or extension-less URLs, ".CSS" included, fall through to 4, the same value as
            // images.
            if (!TextUtils.isEmpty(url)) {
                try {
                    val path = Uri.parse(url).path
                    if (path != null) {
                        return when {
                            path.endsWith(".css") -> 2
                            path.endsWith(".js") -> 3
                            path.endsWith(".jpg") || path.endsWith(".gif") ||
                            path.endsWith(".png") || path.endsWith(".jpeg") ||
                            path.endsWith(".webp") || path.endsWith(".bmp") ||
                            path.endsWith(".ico") -> 4
                            path.endsWith(".html") -> 1
                            else -> 4
                        }
                    }
                } catch (_: Throwable) {
                }
            }
            return 4
        }

        @JvmStatic
        fun getAdContext(): Context? =
            com.bytedance.sdk.component.adexpress.a.a.a_2.a().c?.b()

        /**
         * Appends the tag, passed through StringDecoder.decode, and the throwable's toString, or
         * "null", to the caller's builder, then hands the builder's entire content, including
         * anything the caller wrote before, to CommonHelpers.logInfo along with message.
         */
        @JvmStatic
        fun appendErrorLog(tag: String, sb: StringBuilder, throwable: Throwable?, message: String) {
            sb.append(StringDecoder.decode(tag))
            sb.append(throwable)
            CommonHelpers.logInfo(message, sb.toString())
        }

        @JvmStatic
        fun getProcessName(): String {
            processName?.let { return it }

            // From API 28 the platform call gives the name directly; a null result is cached as
            // "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName() ?: ""
                return processName ?: ""
            }

            // Older versions read /proc/self/cmdline, where a NUL byte ends the process name, so
            // the loop stops at the first 0 byte, at end of stream (-1) or once 256 bytes are
            // kept.
            var stream: FileInputStream? = null
            try {
                stream = FileInputStream("/proc/self/cmdline")
                val buffer = ByteArray(256)
                var pos = 0
                var ch: Int
                while ((stream.read().also { ch = it }) > 0 && pos < 256) {
                    buffer[pos++] = ch.toByte()
                }
                // No bytes read, or any exception, caches and returns "", so the file is not read
                // again.
                if (pos > 0) {
                    processName = String(buffer, 0, pos, Charset.forName("UTF-8"))
                    return processName!!
                }
            } catch (_: Throwable) {
            } finally {
                try {
                    stream?.close()
                } catch (_: Throwable) {
                }
            }
            processName = ""
            return ""
        }

        @JvmStatic
        fun logDebug(vararg obj: Any?) {
            if (!debugEnabled || logLevel > 4) return
            logAll(*obj)
        }

        @JvmStatic
        fun logAll(vararg obj: Any?) {
            if (obj.isNotEmpty()) {
                for (item in obj) {
                    item?.toString()
                }
            }
        }

        @JvmStatic
        fun reportAdjustAttribution(
            attribution: AdjustAttribution,
            fromCache: Boolean,
            eligibilityCallback: (Boolean) -> Unit
        ) {
            if (attributionReported) return

            try {
                // Null attribution fields become "" through the builder's setters; costAmount is
                // turned into a string first, so a null amount is stored as the text "null".
                val proto = OhProtoReferrer.Attribution.newBuilder().apply {
                    setTrackerToken(attribution.trackerToken)
                    setTrackerName(attribution.trackerName)
                    setNetwork(attribution.network)
                    setCampaign(attribution.campaign)
                    setAdgroup(attribution.adgroup)
                    setCreative(attribution.creative)
                    setClickLabel(attribution.clickLabel)
                    setAdid(attribution.adid)
                    setCostType(attribution.costType)
                    setCostAmount("${attribution.costAmount}")
                    setCostCurrency(attribution.costCurrency)
                }.build()

                // The JSON text is stored under ADJUST_ATTRIBUTE in the ohads_arkengine_data store
                // before the flag is set, so a failure while converting or storing leaves
                // attributionReported false and a later call tries again.
                val jsonStr = CommonHelpers.attributionToJson(proto)
                MmkvStore.instance("ohads_arkengine_data").put("ADJUST_ATTRIBUTE", jsonStr)
                val network = proto.network
                attributionReported = true
                // The callback gets true for an empty network or one containing "organic" in any
                // letter case, e.g. "Organic"; any other name gives false.
                eligibilityCallback(network.isEmpty() || network.lowercase().contains("organic"))
            } catch (t: Throwable) {
                // Any exception here, including one thrown by eligibilityCallback, is swallowed so
                // the tracking event below still goes out.
                t.toString()
            }

            // The event goes out on every call that passes the flag check, whether storing worked
            // or not; its name depends on fromCache, and its values are the attribution's raw
            // fields.
            val eventName = if (fromCache) "wr_adjust_attribution_callback" else "wr_adjust_attribution_query"
            CommonHelpers.tracker?.track(
                eventName,
                "network", attribution.network,
                "trackName", attribution.trackerName,
                "trackToken", attribution.trackerToken,
                "adgroup", attribution.adgroup,
                "campaign", attribution.campaign,
            )
        }

        /**
         * Exact, case-sensitive match, so "post" gives false.
         */
        @JvmStatic
        fun isBodyMethod(method: String): Boolean =
            method == "POST" || method == "PUT" || method == "PATCH" ||
            method == "PROPPATCH" || method == "REPORT"

        /**
         * The body methods plus OPTIONS, DELETE, PROPFIND, MKCOL and LOCK; GET and HEAD are not
         * among them.
         */
        @JvmStatic
        fun isKnownHttpMethod(method: String): Boolean =
            isBodyMethod(method) || method == "OPTIONS" || method == "DELETE" ||
            method == "PROPFIND" || method == "MKCOL" || method == "LOCK"

        /**
         * Bucket array for a hash table with a power-of-two number of buckets, using the narrowest
         * element type that holds values up to capacity - 1: bytes up to 256 buckets, shorts up to
         * 65536, ints above. For example, 1024 gives a ShortArray, while 3 throws because it is
         * not a power of two.
         */
        @JvmStatic
        fun newBuffer(capacity: Int): Any {
            if (capacity < 2 || capacity > 0x40000000 || Integer.highestOneBit(capacity) != capacity) {
                throw IllegalArgumentException("must be power of 2 between 2^1 and 2^30: $capacity")
            }
            return when {
                capacity <= 256 -> ByteArray(capacity)
                capacity <= 65536 -> ShortArray(capacity)
                else -> IntArray(capacity)
            }
        }

        /**
         * Reads back as unsigned, so a byte written as 200 reads as 200, not -56.
         */
        @JvmStatic
        fun readHashEntry(index: Int, buffer: Any?): Int = when (buffer) {
            is ByteArray -> buffer[index].toInt() and 0xFF
            is ShortArray -> buffer[index].toInt() and 0xFFFF
            else -> (buffer as IntArray)[index]
        }

        /**
         * Narrowing keeps the low bits, which readHashEntry restores as unsigned; a buffer not
         * made by newBuffer fails the IntArray cast.
         */
        @JvmStatic
        fun writeHashEntry(index: Int, value: Int, buffer: Any?) {
            when (buffer) {
                is ByteArray -> buffer[index] = value.toByte()
                is ShortArray -> buffer[index] = value.toShort()
                else -> (buffer as IntArray)[index] = value
            }
        }

        // Unlinks the entry for key (and value, if given) from the bucket chain; returns its slot or -1.
        @JvmStatic
        fun removeFromHashTable(
            key: Any?,
            value: Any?,
            mask: Int,
            buffer: Any?,
            next: IntArray,
            keys: Array<Any?>,
            values: Array<Any?>?
        ): Int {
            // The bucket comes from the smeared hash's low bits: with mask 15, a hash whose low
            // four bits are 0101 lands in bucket 5.
            val hash = CommonUtils.smearedHash(key)
            val rawIndex = hash and mask
            var stored = readHashEntry(rawIndex, buffer)
            // Buckets and links hold slot + 1, so 0 means an empty bucket or the end of a chain.
            if (stored == 0) return -1

            // Each next entry packs two parts: the bits under mask link to the following slot + 1,
            // and the bits above it keep this entry's own hash bits, so entries whose high bits
            // differ are skipped without calling equals.
            val inverseMask = mask.inv()
            val shortHash = hash and inverseMask
            var prevSlot = -1

            while (true) {
                val slot = stored - 1
                val slotNext = next[slot]
                // With values null only the key must match; otherwise the stored value must equal
                // value as well.
                if ((slotNext and inverseMask) == shortHash && CommonUtils.areEqual(key, keys[slot]) &&
                    (values == null || CommonUtils.areEqual(value, values[slot]))
                ) {
                    // The removed entry's successor takes its place: in the bucket itself when it
                    // was first in the chain, otherwise in the predecessor's link bits, whose hash
                    // bits are kept.
                    val followed = slotNext and mask
                    if (prevSlot == -1) {
                        writeHashEntry(rawIndex, followed, buffer)
                    } else {
                        next[prevSlot] = (followed and mask) or (next[prevSlot] and inverseMask)
                    }
                    // Only the chain links change here; keys[slot] and values[slot] are left as
                    // they are for the caller to handle.
                    return slot
                }

                // No match: follow the link, and a link of 0 means the key is absent.
                stored = slotNext and mask
                if (stored == 0) return -1
                prevSlot = slot
            }
        }

        /**
         * Null sorts first: (null, x) gives -1, (x, null) gives 1, and the same reference, two
         * nulls included, gives 0 without calling compareTo.
         */
        @JvmStatic
        fun compareNullable(left: Comparable<Any?>?, right: Comparable<Any?>?): Int {
            if (left === right) return 0
            if (left == null) return -1
            if (right == null) return 1
            return left.compareTo(right)
        }

        /**
         * Builds the failure box that Result uses internally, for code that passes a Result around
         * as a plain value; the suppressions allow access to that internal class.
         */
        @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
        @JvmStatic
        fun createFailure(exception: Throwable): Any =
            Result.Failure(exception)

        @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
        @JvmStatic
        fun throwOnFailure(value: Any?) {
            // Anything that is not such a failure, including a success held as its plain value, is
            // ignored.
            if (value is Result.Failure) {
                throw value.exception
            }
        }

        /**
         * Behaves like use: with no earlier error a failure in close propagates; with one, the
         * close failure is attached to cause as suppressed, so cause stays the main error.
         */
        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (closeException: Throwable) {
                        // CommonUtils.addSuppressed skips the case where close rethrows cause
                        // itself, which Throwable.addSuppressed would reject with
                        // IllegalArgumentException.
                        CommonUtils.addSuppressed(cause, closeException)
                    }
                }
            }
        }

        /**
         * Checked exceptions from close are dropped, but RuntimeExceptions are rethrown, and
         * Errors pass through as well because only Exception is caught.
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: RuntimeException) {
                    throw e
                } catch (_: Exception) {
                }
            }
        }

        @JvmStatic
        fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
            // Order matters: a transform wins over every type; a CharSequence is appended as is,
            // null as "null", a Char as a character rather than its code, and anything else
            // through toString.
            when {
                transform != null -> builder.append(transform(element))
                element == null || element is CharSequence -> builder.append(element as CharSequence?)
                element is Char -> builder.append(element)
                else -> builder.append(element.toString())
            }
        }

        // -----------------------------------------------------------------------
        // Array helpers
        // -----------------------------------------------------------------------

        @JvmStatic
        fun collectionToArray(collection: Collection<*>): Array<Any?> {
            // Sized from collection.size but driven by the iterator, so a collection whose count
            // differs from its size still copies fully. Extra elements grow the array by about
            // half, e.g. 10 to 15 via (10*3+1) ushr 1, and fewer elements trim it to the count.
            val size = collection.size
            if (size != 0) {
                val iterator = collection.iterator()
                if (iterator.hasNext()) {
                    var result = arrayOfNulls<Any?>(size)
                    var i = 0
                    while (true) {
                        result[i++] = iterator.next()
                        if (i >= result.size) {
                            if (!iterator.hasNext()) return result
                            var newSize = (i * 3 + 1) ushr 1
                            if (newSize <= i) {
                                // When growth overflows, newSize caps at 2147483645, and needing
                                // more than that throws OutOfMemoryError.
                                if (i >= 2147483645) throw OutOfMemoryError()
                                newSize = 2147483645
                            }
                            result = result.copyOf(newSize)
                        } else if (!iterator.hasNext()) {
                            return result.copyOf(i)
                        }
                    }
                }
            }
            // Empty collections, and those whose iterator yields nothing, all get the shared
            // EMPTY_OBJECTS.
            return EMPTY_OBJECTS
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun collectionToTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
            // Reuses array when it is large enough, otherwise allocates one of the same component
            // type; a reused array with room left gets null right after the last element, e.g. 2
            // elements in a 5-slot array set array[2] to null and leave slots 3 and 4 untouched.
            val size = collection.size
            if (size == 0) {
                // For an empty collection only the first slot is nulled, to mark the end, and the
                // caller's own array is returned.
                if (array.size > 0) array[0] = null
            } else {
                val iterator = collection.iterator()
                if (iterator.hasNext()) {
                    var result: Array<Any?> = if (size <= array.size) {
                        array
                    } else {
                        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                    }
                    var i = 0
                    while (true) {
                        result[i++] = iterator.next()
                        if (i >= result.size) {
                            if (!iterator.hasNext()) return result
                            var newSize = (i * 3 + 1) ushr 1
                            if (newSize <= i) {
                                if (i >= 2147483645) throw OutOfMemoryError()
                                newSize = 2147483645
                            }
                            result = result.copyOf(newSize)
                        } else if (!iterator.hasNext()) {
                            if (result === array) {
                                array[i] = null
                                return array
                            }
                            return result.copyOf(i)
                        }
                    }
                }
                if (array.size > 0) array[0] = null
            }
            return array
        }

        // -----------------------------------------------------------------------
        // AES helpers
        // -----------------------------------------------------------------------

        @JvmStatic
        fun swapKeyHalves(key: String?): String? {
            // Rotates a 32-character key by 16, so "0123456789abcdefFEDCBA9876543210" becomes
            // "FEDCBA98765432100123456789abcdef"; null or any other length gives null. Applying it
            // twice restores the key, which is how decryptAes recovers the cipher key from the
            // stored text.
            if (key != null && key.length == 32) {
                return key.substring(16, 32) + key.substring(0, 16)
            }
            return null
        }

        // Result layout: "3" + 32 hex key chars + 16 hex IV chars + Base64 cipher text.
        @JvmStatic
        fun encryptAes(plain: String?): String? {
            // Null or empty input comes back unchanged.
            if (TextUtils.isEmpty(plain)) return plain

            var keyHex: String? = null
            try {
                // The 16 random bytes become 32 hex characters; the swapped hex text itself is the
                // key, so its 32 ASCII bytes make an AES-256 key.
                val keyBytes = ByteArray(16)
                SecureRandom().nextBytes(keyBytes)
                keyHex = keyBytes.toByteString().hex()
            } catch (_: Exception) {
            }
            if (keyHex != null && keyHex.length != 32) keyHex = null
            val swappedKey = swapKeyHalves(keyHex)

            var ivHex: String? = null
            try {
                // The 8 random bytes become 16 hex characters, whose 16 ASCII bytes are the CBC
                // IV.
                val ivBytes = ByteArray(8)
                SecureRandom().nextBytes(ivBytes)
                ivHex = ivBytes.toByteString().hex()
            } catch (_: Exception) {
            }
            if (ivHex != null && ivHex.length != 16) ivHex = null

            var encrypted: String? = null
            if (swappedKey != null && ivHex != null) {
                val keySpec = SecretKeySpec(swappedKey.toByteArray(), "AES")
                try {
                    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                    val ivSpec = IvParameterSpec(ivHex.toByteArray())
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
                    val cipherText = cipher.doFinal(plain!!.toByteArray(Charsets.UTF_8))
                    encrypted = Base64.encodeToString(cipherText, Base64.DEFAULT)
                } catch (t: Throwable) {
                    t.message
                }
            }

            // The unswapped key hex is what goes into the output, so decryptAes swaps it again to
            // get the cipher key; Base64.DEFAULT breaks lines every 76 characters and ends with a
            // newline.
            return "3" + keyHex + ivHex + encrypted
        }

        @JvmStatic
        fun decryptAes(encrypted: String?): String? {
            // Input shorter than 49 characters (the prefix plus 32 key and 16 IV characters) is
            // returned as it is.
            if (TextUtils.isEmpty(encrypted) || encrypted!!.length < 49) return encrypted

            // The first character is skipped without being checked; characters 1 to 32 give the
            // key and 33 to 48 the IV.
            val swappedKey = swapKeyHalves(encrypted.substring(1, 33))
            val ivHex = encrypted.substring(33, 49)

            if (ivHex != null && swappedKey != null) {
                val payload = encrypted.substring(49)
                // An empty payload, bad Base64, a wrong key or bad padding all end in null rather
                // than the input.
                if (!TextUtils.isEmpty(payload)) {
                    try {
                        val cipherBytes = Base64.decode(payload, Base64.DEFAULT)
                        val keySpec = SecretKeySpec(swappedKey.toByteArray(), "AES")
                        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                        val ivSpec = IvParameterSpec(ivHex.toByteArray())
                        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
                        // The plaintext is decoded with the platform default charset, which is
                        // UTF-8 on Android, matching the UTF-8 that encryptAes encodes with.
                        return String(cipher.doFinal(cipherBytes))
                    } catch (t: Throwable) {
                        t.message
                    }
                }
                return null
            }

            return encrypted
        }

        /**
         * Reads only the first entry of the decrypted zip fully into memory and returns it as a
         * byte stream; no entry, a directory entry or a failure while opening gives null. The zip
         * stream is not closed here, so input stays with the caller.
         */
        @JvmStatic
        fun unzipFirstEntry(input: CipherInputStream): ByteArrayInputStream? {
            val zip: ZipInputStream
            try {
                zip = ZipInputStream(input)
                val entry = zip.nextEntry
                if (entry == null || entry.isDirectory) return null
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

            var out: ByteArrayOutputStream? = null
            try {
                var bytes: ByteArray?
                try {
                    out = ByteArrayOutputStream()
                    val buf = ByteArray(1024)
                    while (true) {
                        val n = zip.read(buf, 0, 1024)
                        if (n == -1) break
                        out.write(buf, 0, n)
                    }
                    bytes = out.toByteArray()
                    out.close()
                } catch (e: Exception) {
                    if (out != null) {
                        try {
                            out.close()
                        } catch (e2: IOException) {
                            e2.printStackTrace()
                        }
                    }
                    // A read failure mid-entry leaves bytes null; ByteArrayInputStream(null) then
                    // throws NullPointerException, which the outer catch turns into a null result.
                    bytes = null
                }
                return ByteArrayInputStream(bytes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        // -----------------------------------------------------------------------
        // JSON helpers
        // -----------------------------------------------------------------------

        @JvmStatic
        fun encryptJsonMessage(input: JSONObject?): JSONObject {
            // Wraps the JSON text as {"message": ..., "cypher": n}: n is 3 when encryptAes gave a
            // non-empty string, and 0 with the plain text otherwise or on any error; a null input
            // gives {}.
            val result = JSONObject()
            if (input == null) return result

            try {
                val encrypted = encryptAes(input.toString())
                if (!TextUtils.isEmpty(encrypted)) {
                    result.put("message", encrypted)
                    result.put("cypher", 3)
                } else {
                    result.put("message", input.toString())
                    result.put("cypher", 0)
                }
            } catch (t: Throwable) {
                try {
                    result.put("message", input.toString())
                    result.put("cypher", 0)
                } catch (t2: Throwable) {
                    t2.message
                }
            }
            return result
        }

        /**
         * Deep merge where second wins: shared keys take second's value, nested objects and arrays
         * are merged recursively, and keys only in second are added. For example, {a:1,b:{c:1}}
         * merged with {b:{d:2},e:3} gives {a:1,b:{c:1,d:2},e:3}.
         */
        @JvmStatic
        fun mergeJsonObjects(first: JSONObject?, second: JSONObject?): JSONObject? {
            val result = JSONObject()
            // A null or empty second returns first itself, and a null first returns second itself,
            // with no copy made in either case.
            if (second == null || second.length() <= 0 || first == null) return first ?: second

            try {
                val keys1 = first.keys()
                while (keys1.hasNext()) {
                    val key = keys1.next()
                    val value1 = first.opt(key)
                    val value2 = second.opt(key)
                    // opt gives null for a missing key, so a key that second lacks keeps first's
                    // value.
                    if (value2 == null) {
                        result.put(key, value1)
                    } else if (value1 is JSONObject) {
                        result.put(key, mergeJsonObjects(value1, value2 as JSONObject))
                    } else if (value1 is JSONArray) {
                        result.put(key, mergeJsonArrays(value1, value2 as JSONArray))
                    } else {
                        result.put(key, value2)
                    }
                }

                val keys2 = second.keys()
                while (keys2.hasNext()) {
                    val key = keys2.next()
                    if (!first.has(key)) {
                        result.put(key, second.opt(key))
                    }
                }
            } catch (_: JSONException) {
            }
            return result
        }

        /**
         * Merges by index over first's length: elements second lacks keep first's, nested ones
         * merge, and others take second's; elements of second beyond first's length are dropped,
         * so [1,2] with [9,8,7] gives [9,8].
         */
        @JvmStatic
        fun mergeJsonArrays(first: JSONArray?, second: JSONArray): JSONArray? {
            // An empty second returns first, and a null or empty first returns second, neither
            // copied.
            if (second.length() <= 0) return first
            if (first == null || first.length() <= 0) return second

            val result = JSONArray()
            try {
                for (i in 0 until first.length()) {
                    val elem1 = first.opt(i)
                    val elem2 = second.opt(i)
                    if (elem2 == null) {
                        result.put(i, elem1)
                    } else if (elem1 is JSONObject) {
                        result.put(i, mergeJsonObjects(elem1, elem2 as JSONObject))
                    } else if (elem1 is JSONArray) {
                        result.put(i, mergeJsonArrays(elem1, elem2 as JSONArray))
                    } else {
                        result.put(i, elem2)
                    }
                }
            } catch (_: JSONException) {
            }
            return result
        }

        // -----------------------------------------------------------------------
        // Precondition helpers
        // -----------------------------------------------------------------------

        @JvmStatic
        fun outOfBoundsMessage(index: Int, size: Int, desc: String): String {
            // A negative index is reported before size is checked; otherwise the message says the
            // index exceeds size, e.g. (7, 5, "index") gives "index (7) must not be greater than
            // size (5)".
            if (index < 0) {
                return CommonUtils.format("%s (%s) must not be negative", desc, index)
            }
            if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            }
            return CommonUtils.format("%s (%s) must not be greater than size (%s)", desc, index, size)
        }

        /**
         * Uses half-open notation: (3, 3) gives "Random range is empty: [3, 3)."
         */
        @JvmStatic
        fun emptyRangeMessage(from: Number, until: Number): String =
            "Random range is empty: [$from, $until)."

        @JvmStatic
        fun checkState(condition: Boolean, message: String) {
            if (!condition) throw IllegalStateException(message)
        }

        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            // A position may equal size, as for inserting at the end: index 5 passes for size 5,
            // while 6 throws.
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(outOfBoundsMessage(index, size, "index"))
            }
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // An element index must be below size: index 5 fails for size 5 with "index (5) must
            // be less than size (5)".
            if (index >= 0 && index < size) return
            val message: String
            if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                message = CommonUtils.format("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = CommonUtils.format("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int) {
            // Accepts 0 <= from <= to <= size; the message blames the start first, then the end,
            // then the order, so (4, 2, 10) gives "end index (2) must not be less than start index
            // (4)".
            if (fromIndex < 0 || toIndex < fromIndex || toIndex > size) {
                val message = if (fromIndex < 0 || fromIndex > size) {
                    outOfBoundsMessage(fromIndex, size, "start index")
                } else if (toIndex < 0 || toIndex > size) {
                    outOfBoundsMessage(toIndex, size, "end index")
                } else {
                    CommonUtils.format("end index (%s) must not be less than start index (%s)", toIndex, fromIndex)
                }
                throw IndexOutOfBoundsException(message)
            }
        }

    }

    override fun b(view: View) {}

    override fun c() {}

    /**
     * Analytics.logEvent pairs the arguments as name=value, so an odd count leaves the last name
     * bare: ("a", "1", "b") logs {a=1, b}.
     */
    override fun track(name: String, vararg pairs: String) {
        Analytics.logEvent(name, *pairs)
    }
}
