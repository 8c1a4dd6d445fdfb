/*
 * Gson-mapped content, colors and button styling for one carousel card. Every property is nullable
 * and defaults to null, so a key absent from the JSON leaves that property null. Colors and font
 * size stay raw strings and are not parsed here.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask

import com.google.gson.annotations.SerializedName

data class CarouselCard (
    @SerializedName("contentId") val contentId: String? = null,
    @SerializedName("contentType") val contentType: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("backgroundColor") val backgroundColor: String? = null,
    @SerializedName("actionUrl") val actionUrl: String? = null,
    @SerializedName("imageURL") val imageURL: String? = null,
    @SerializedName("buttonName") val buttonName: String? = null,
    @SerializedName("buttonBackgroundColor") val buttonBackgroundColor: String? = null,
    @SerializedName("buttonTextColor") val buttonTextColor: String? = null,
    @SerializedName("titleFontSize") val titleFontSize: String? = null,
    @SerializedName("textCenterAligned") val textCenterAligned: Boolean? = null
)
