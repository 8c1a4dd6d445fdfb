/*
 * Request body that carries the user's question under the key "question".
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class AskRequest(
    @SerializedName("question") var question: String?
)
