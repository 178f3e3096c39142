/*
 * Reads typed values from nested config maps by walking a key path through ConfigUtils.getValue,
 * falling back to the caller's default when the path is missing or the value there has another
 * type. It also builds the promote screen's two title spans, turns an attribution into a JSON
 * string and writes info logs.
 */
package com.oh.framework.utils

import android.content.Context
import android.text.SpannableString
import android.util.Log
import com.oh.ad.arkengineadapter.referrer.OhProtoReferrer
import com.oh.ad.core.analytics.AnalyticsTracker
import org.json.JSONObject

/**
 * Helpers: nested config values, the analytics tracker, promote titles, attribution JSON and
 * logging.
 */
object CommonHelpers {

    /** The tracker, set at start-up. */
    @JvmField
    var tracker: AnalyticsTracker? = null

    /**
     * Returns null both when the path is missing and when the value there is not a map, so callers
     * cannot tell the two cases apart.
     */
    @JvmStatic
    fun getMap(map: Map<*, *>?, vararg keys: String): Map<*, *>? = ConfigUtils.getValue(map, *keys) as? Map<*, *>

    @JvmStatic
    fun getString(map: Map<*, *>?, default: String?, vararg keys: String): String? =
        ConfigUtils.getValue(map, *keys) as? String ?: default

    /**
     * Only a real Boolean counts; the string "true" or the number 1 gives the default.
     */
    @JvmStatic
    fun getBoolean(map: Map<*, *>?, default: Boolean, vararg keys: String): Boolean =
        ConfigUtils.getValue(map, *keys) as? Boolean ?: default

    /**
     * Any Number is accepted and truncated by toInt, so a stored 2.9 yields 2; a String such as
     * "3" is not parsed and gives the default.
     */
    @JvmStatic
    fun getInt(map: Map<*, *>?, default: Int, vararg keys: String): Int =
        (ConfigUtils.getValue(map, *keys) as? Number)?.toInt() ?: default

    @JvmStatic
    fun getFloat(map: Map<*, *>?, default: Float, vararg keys: String): Float =
        (ConfigUtils.getValue(map, *keys) as? Number)?.toFloat() ?: default

    /**
     * The promote screen's head title, two-toned up to the end of size, and its subtitle.
     */
    @JvmStatic
    fun buildPromoteTitles(context: Context, size: String, title: String, subtitle: String): Pair<SpannableString, SpannableString> =
        Pair(AppHelper.buildTwoToneSpan(context, title.indexOf(size) + size.length, title), AppHelper.buildSubtitleSpan(context, subtitle))

    /** The attribution as a JSON string. */
    @JvmStatic
    fun attributionToJson(proto: OhProtoReferrer.Attribution): String = JSONObject()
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
    fun logInfo(tag: String, text: String) {
        Log.i(tag, text)
    }
}
