/*
 * Holds an over-read order with the same fields as the API model, keeping state as a raw string.
 */
package com.evdabex.aliveecg.stethio.model

import com.evdabex.data.models.OverreadState

data class StethIoOverReadOrderEntity(
    val publicId: String,
    val state: String?,
    val totalPrice: String?,
    val currency: String?,
    val createdAt: Long?,
    val overReadTypePublicId: String?,
    val stethRecordingPublicId: String?,
    val isOverReadCreditUsed: Boolean?,
    val reportAnalysis: String?,
    val diagnosedSeverity: String?,
    val reportCompletedAt: Long?,
){
    /**
     * Conversion is left to getOverreadStateFromValue on each call, so null or unknown state
     * strings are handled there.
     */
    fun getOverReadState(): OverreadState {
        return OverreadState.getOverreadStateFromValue(state)
    }
}
