/*
 * Converts nullable number lists to JSON text and back through the app's shared Gson.
 */
package com.evdabex.data.local.db

import com.evdabex.aliveecg.AliveECGApp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class TypeConverterNumberArray {

    /**
     * A null list becomes the text null, which toList turns back into null.
     */
    fun fromList(value: List<Number?>?): String? {
        val gson: Gson = AliveECGApp.getGson()
        return gson.toJson(value, object : TypeToken<List<Number?>?>() {}.type)
    }

    fun toList(value: String?): List<Number?>? {
        val gson: Gson = AliveECGApp.getGson()
        return gson.fromJson(value, object : TypeToken<List<Number?>?>() {}.type)
    }

}
