/*
 * Records when an upsell was last shown and its count.
 */
package com.evdabex.data.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class UpsellShownTimeAndCount(val lastShownAt: Long, val noOfTimeUpsellShown: Int) : Serializable
