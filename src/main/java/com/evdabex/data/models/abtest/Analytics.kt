package com.evdabex.data.models.abtest

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Analytics model.
 * Contains the event and properties of the event that can be logged in the Analytics system (MixPanel)
 */

data class Analytics(
        val event: String?,
        val properties: JsonObject?
) {
    /**
     * Recursively converts a JsonElement to get Map<String, Any> for MixPanel property compatibility
     * @param jsonElement The JsonElement to convert (expected to be JsonObject)
     * @return Map<String, Any> with all JsonPrimitive values properly extracted
     */
    private fun convertJsonElementToMap(jsonElement: JsonElement): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        
        // Input that isn't an object, such as an array or primitive, yields an empty map.
        if (jsonElement.isJsonObject) {
            jsonElement.asJsonObject.entrySet().forEach { (key, value) ->
                result[key] = convertJsonValue(value)
            }
        }
        
        return result
    }
    
    /**
     * Recursively converts a JsonElement to appropriate Java type
     * @param element The JsonElement to convert
     * @return Appropriate Java type (String, Number, Boolean, List, Map)
     */
    private fun convertJsonValue(element: JsonElement): Any {
        return when {
            // JSON null becomes the string "null" rather than being dropped, because map values
            // must be non-null Any.
            element.isJsonNull -> "null"
            element.isJsonPrimitive -> {
                val primitive = element.asJsonPrimitive
                when {
                    primitive.isBoolean -> primitive.asBoolean
                    // The Number is kept as Gson holds it, with no conversion to Int or Double.
                    primitive.isNumber -> primitive.asNumber
                    primitive.isString -> primitive.asString
                    else -> primitive.toString()
                }
            }
            element.isJsonArray -> {
                // Arrays become Lists. Nested arrays and objects are converted recursively.
                element.asJsonArray.map { convertJsonValue(it) }
            }
            element.isJsonObject -> {
                convertJsonElementToMap(element)
            }
            else -> element.toString()
        }
    }
    
    /**
     * Gets the properties ready for MixPanel tracking
     * @return Map<String, Any> formatted for MixPanel
     */
    fun getMixPanelProperties(): Map<String, Any> {
        // Null properties give an empty map, never null.
        return properties?.let { convertJsonElementToMap(it) } ?: emptyMap()
    }
}
