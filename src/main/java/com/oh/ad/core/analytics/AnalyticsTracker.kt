/*
 * Event sink; log stringifies each value, null as "null", then calls track.
 */
package com.oh.ad.core.analytics

interface AnalyticsTracker {
    fun track(name: String, vararg pairs: String)

    fun log(name: String, vararg pairs: Any?) {
        track(name, *Array(pairs.size) { pairs[it].toString() })
    }
}
