/*
 * Carries an analytics event from a web view callback and turns its Gson JsonObject properties
 * into a plain Kotlin map. getMixPanelProperties starts the conversion, convertJsonElementToMap
 * walks each object entry, and convertJsonValue chooses a Kotlin value by element type, recursing
 * through nested arrays and objects.
 */
package com.evdabex.data.models.webview

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

data class Analytics(
    val eventName: String? = null,
    val properties: JsonObject? = null,
    val addUserData: Boolean? = null,
) {
    /**
     * Returns an empty map when the element is not a JSON object, so no entries are produced for
     * it.
     */
    private fun convertJsonElementToMap(jsonElement: JsonElement): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        if (jsonElement.isJsonObject) {
            val jsonObject = jsonElement.asJsonObject
            jsonObject.entrySet().forEach { entry ->
                val key = entry.key
                val value = entry.value
                map[key] = convertJsonValue(value)
            }
        }
        return map
    }

    // JSON null is reported as the string "null"; arrays and objects are converted recursively
    private fun convertJsonValue(element: JsonElement): Any {
        return when {
            element.isJsonNull -> "null"
            element.isJsonPrimitive -> {
                val primitive: JsonPrimitive = element.asJsonPrimitive
                when {
                    primitive.isBoolean -> primitive.asBoolean
                    // Numbers keep Gson's Number type, so callers should not assume a value is an
                    // Int.
                    primitive.isNumber -> primitive.asNumber as Any
                    primitive.isString -> primitive.asString as Any
                    else -> primitive.toString()
                }
            }
            element.isJsonArray -> {
                val array = element.asJsonArray
                // For example, [1,"a",null] becomes a list holding a number, "a" and the string
                // "null".
                array.map { convertJsonValue(it) }
            }
            element.isJsonObject -> convertJsonElementToMap(element)
            else -> element.toString()
        }
    }

    /**
     * Null properties give an empty map, so callers always receive a non-null map.
     */
    fun getMixPanelProperties(): Map<String, Any> {
        return properties?.let {
            convertJsonElementToMap(it)
        } ?: emptyMap()
    }
}
