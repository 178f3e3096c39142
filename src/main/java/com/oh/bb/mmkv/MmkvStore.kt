package com.oh.bb.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.oh.framework.app.base.AppBase

/**
 * A named key-value store. MMKV's native library does not load on the JVM, so each store is kept
 * in the SharedPreferences of its name.
 */
class MmkvStore private constructor(private val prefs: SharedPreferences) {

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    companion object {
        @JvmStatic
        fun getMMKV(name: String): MmkvStore =
            MmkvStore(AppBase.context.getSharedPreferences(name, Context.MODE_PRIVATE))

        @JvmStatic
        fun instance(name: String): MmkvStore = getMMKV(name)
    }
}
