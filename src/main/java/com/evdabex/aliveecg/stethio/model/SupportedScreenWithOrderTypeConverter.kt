/*
 * Converts lists of SupportedScreenWithOrder to and from a JSON array with Gson, creating a new
 * Gson instance on each call and using a TypeToken to keep the element type.
 */
package com.evdabex.aliveecg.stethio.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SupportedScreenWithOrderTypeConverter {
    fun fromJson(json: String): List<SupportedScreenWithOrder> {
        val listType = object : TypeToken<List<SupportedScreenWithOrder>>() {}.type
        return Gson().fromJson(json, listType)
    }

    fun toJson(supportedScreenWithOrder: List<SupportedScreenWithOrder>): String {
        return Gson().toJson(supportedScreenWithOrder)
    }
}
