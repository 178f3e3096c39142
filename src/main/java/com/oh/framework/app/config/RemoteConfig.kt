package com.oh.framework.app.config

import com.oh.framework.app.base.AppBase
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's remote config. The remote config service is not part of this app: the map is loaded
 * once from remote_config.json in the app's assets.
 */
class RemoteConfig private constructor() {

    val config: Map<String, Any?> by lazy {
        val text = AppBase.context.assets.open("remote_config.json").bufferedReader().use { it.readText() }
        toMap(JSONObject(text))
    }

    companion object {
        private val instance = RemoteConfig()

        @JvmStatic
        fun getInstance(): RemoteConfig = instance

        private fun toMap(json: JSONObject): Map<String, Any?> =
            json.keys().asSequence().associateWith { toValue(json.get(it)) }

        private fun toValue(value: Any?): Any? = when (value) {
            is JSONObject -> toMap(value)
            is JSONArray -> (0 until value.length()).map { toValue(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }
    }
}
