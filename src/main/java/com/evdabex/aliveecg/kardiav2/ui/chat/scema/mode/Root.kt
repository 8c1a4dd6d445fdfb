/*
 * Gson-mapped holder for a "currentMode" string and a free-form "extraData" map, both null when
 * absent.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.mode

import com.google.gson.annotations.SerializedName

class Root {
    @SerializedName("currentMode")
    var currentMode: String? = null

    @SerializedName("extraData")
    var extraData: Map<String, Any>? = null
}
