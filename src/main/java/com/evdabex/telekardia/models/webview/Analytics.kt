/*
 * Holds one analytics event from a webview message and turns its JSON properties into a plain
 * Kotlin map. getMixPanelProperties passes the properties object to convertJsonElementToMap, which
 * calls convertJsonValue on each value, and the two recurse into nested objects and arrays.
 */
package com.evdabex.telekardia.models.webview

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

data class Analytics(
    val eventName: String? = null,
    val properties: JsonObject? = null,
    val addUserData: Boolean? = null
) {


    /**
     * Input that is not a JSON object, such as an array or primitive, gives an empty map rather
     * than an error.
     */
    private fun convertJsonElementToMap(jsonElement: JsonElement): Map<String, Any> {
        val resultMap = mutableMapOf<String, Any>()

        if (jsonElement.isJsonObject) {
            val jsonObject = jsonElement.asJsonObject
            for ((key, value) in jsonObject.entrySet()) {
                resultMap[key] = convertJsonValue(value)
            }
        }

        return resultMap
    }

    private fun convertJsonValue(element: JsonElement): Any {
        return when {
            // JSON null becomes the string "null", so no map value is ever a Kotlin null.
            element.isJsonNull -> "null"
            element.isJsonPrimitive -> {
                val primitive: JsonPrimitive = element.asJsonPrimitive
                when {
                    primitive.isBoolean -> primitive.asBoolean
                    primitive.isNumber -> primitive.asNumber
                    primitive.isString -> primitive.asString
                    else -> primitive.toString()
                }
            }

            // Arrays are converted element by element, so nested arrays and objects keep their
            // shape as lists and maps.
            element.isJsonArray -> element.asJsonArray.map { convertJsonValue(it) }
            element.isJsonObject -> convertJsonElementToMap(element)
            else -> element.toString()
        }
    }

    /**
     * Returns an empty map when properties is absent.
     */
    fun getMixPanelProperties(): Map<String, Any> {
        return if (properties != null) {
            convertJsonElementToMap(properties)
        } else {
            emptyMap()
        }
    }
}
