package com.oh.framework.analytics

import android.util.Log

object Analytics {

    /**
     * Writes the event and its name/value pairs to the log.
     */
    @JvmStatic
    fun logEvent(name: String, vararg pairs: String) {
        Log.i("Analytics", name + pairs.toList().chunked(2).joinToString(", ", " {", "}") { it.joinToString("=") })
    }
}
