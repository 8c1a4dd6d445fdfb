/*
 * Gson-mapped carousel with an id, a name and its cards.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class CarouselCardContent (
    @SerializedName("carouselId") val carouselId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("content") val data: List<CarouselCard>? = null
)
