/*
 * Wraps the SharedPreferences file of the given name and mode; AdCoreState.application must be set
 * first, missing keys read as 0, and writes go through apply.
 */
package com.oh.ad.core.common.preference

import com.oh.ad.core.AdCoreState

class Preferences(name: String, mode: Int) {
    private val prefs = AdCoreState.appContext().getSharedPreferences(name, mode)

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }
}
