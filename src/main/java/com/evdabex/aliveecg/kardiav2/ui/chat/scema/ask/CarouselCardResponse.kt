/*
 * Top-level carousel reply: a numeric code plus the carousel body, each null when absent.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class CarouselCardResponse(
    @SerializedName("code") val code: Int? = null,
    @SerializedName("data") val data: CarouselCardContent? = null
)
