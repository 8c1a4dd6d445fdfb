/*
 * Converts a list of id strings to and from a JSON array with Gson, using a TypeToken so the
 * String element type survives generic erasure.
 */
package com.evdabex.aliveecg.stethio.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class TagIdsTypeConverter {
    fun fromJson(json: String): List<String> {
        val listType = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson(json, listType)
    }

    fun toJson(ids: List<String>): String {
        return Gson().toJson(ids)
    }
}
