/*
 * Gson-mapped generic wrapper pairing a nullable "data" payload with an integer "code".
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.io

import com.google.gson.annotations.SerializedName

class Status<T>(
    @SerializedName("data")
    var data: T? = null,
    @SerializedName("code")
    var code: Int = 0
)
