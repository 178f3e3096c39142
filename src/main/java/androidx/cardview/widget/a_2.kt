package androidx.cardview.widget

import android.content.Context
import android.text.SpannableString
import android.util.Log
import androidx.constraintlayout.motion.widget.f
import com.oh.ad.arkengineadapter.referrer.OhProtoReferrer
import com.oh.ad.core.analytics.AnalyticsTracker
import com.oh.framework.utils.ConfigUtils
import org.json.JSONObject

/**
 * Merged helpers: nested config values, the analytics tracker, promote titles, attribution JSON and
 * logging.
 */
object a_2 {

    /** The tracker, set at start-up. */
    @JvmField
    var g_3: AnalyticsTracker? = null

    @JvmStatic
    fun n(map: Map<*, *>?, key: String): Any? = map?.get(key)

    @JvmStatic
    fun u(map: Map<*, *>?, vararg keys: String): Map<*, *>? = ConfigUtils.getValue(map, *keys) as? Map<*, *>

    @JvmStatic
    fun w(map: Map<*, *>?, default: String?, vararg keys: String): String? =
        ConfigUtils.getValue(map, *keys) as? String ?: default

    @JvmStatic
    fun r(map: Map<*, *>?, default: Boolean, vararg keys: String): Boolean =
        ConfigUtils.getValue(map, *keys) as? Boolean ?: default

    @JvmStatic
    fun t(map: Map<*, *>?, default: Int, vararg keys: String): Int =
        (ConfigUtils.getValue(map, *keys) as? Number)?.toInt() ?: default

    @JvmStatic
    fun s(map: Map<*, *>?, default: Float, vararg keys: String): Float =
        (ConfigUtils.getValue(map, *keys) as? Number)?.toFloat() ?: default

    /**
     * The promote screen's head title, two-toned up to the end of size, and its subtitle.
     */
    @JvmStatic
    fun m(context: Context, size: String, title: String, subtitle: String): Pair<SpannableString, SpannableString> =
        Pair(f.buildTwoToneSpan(context, title.indexOf(size) + size.length, title), f.buildSubtitleSpan(context, subtitle))

    /** The attribution as a JSON string. */
    @JvmStatic
    fun j(proto: OhProtoReferrer.Attribution): String = JSONObject()
        .put("trackerToken", proto.trackerToken)
        .put("trackerName", proto.trackerName)
        .put("network", proto.network)
        .put("campaign", proto.campaign)
        .put("adgroup", proto.adgroup)
        .put("creative", proto.creative)
        .put("clickLabel", proto.clickLabel)
        .put("adid", proto.adid)
        .put("costType", proto.costType)
        .put("costAmount", proto.costAmount)
        .put("costCurrency", proto.costCurrency)
        .toString()

    @JvmStatic
    fun g(tag: String, text: String) {
        Log.i(tag, text)
    }
}
