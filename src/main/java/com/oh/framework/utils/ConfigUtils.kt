package com.oh.framework.utils

object ConfigUtils {

    /**
     * The value at the nested path of keys, or null when any step is absent or not a map.
     */
    @JvmStatic
    fun getValue(map: Map<*, *>?, vararg keys: String): Any? {
        var value: Any? = map
        for (key in keys) {
            value = (value as? Map<*, *>)?.get(key) ?: return null
        }
        return value
    }
}
