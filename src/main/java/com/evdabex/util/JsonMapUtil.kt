package com.evdabex.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Turns parsed JSON into plain values: objects into maps, arrays into lists, and primitives into
 * String, Boolean or Number. JSON null becomes null.
 */
object JsonMapUtil {
    fun toMap(json: JsonObject): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        for ((key, value) in json.entrySet()) {
            map[key] = toValue(value)
        }
        return map
    }

    private fun toValue(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonObject -> toMap(element.asJsonObject)
        element.isJsonArray -> element.asJsonArray.map { toValue(it) }
        else -> {
            val primitive = element.asJsonPrimitive
            when {
                primitive.isBoolean -> primitive.asBoolean
                primitive.isNumber -> primitive.asNumber
                else -> primitive.asString
            }
        }
    }
}
