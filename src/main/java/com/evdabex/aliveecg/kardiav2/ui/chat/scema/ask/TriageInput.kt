/*
 * Gson-mapped wrapper holding a single mutable, nullable triage name under key "triageName".
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class TriageInput(@SerializedName("triageName") var triageName:String?) {
}
