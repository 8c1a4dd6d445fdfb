/*
 * Holds an over-read order as read with Gson. SerializedName maps each snake_case JSON key to a
 * camelCase property. The extension below copies the order into the matching entity.
 */
package com.evdabex.aliveecg.stethio.model

import com.google.gson.annotations.SerializedName

data class StethIoOverReadOrder(
    @SerializedName("public_id")val publicId: String,
    @SerializedName("state")val state: String?,
    @SerializedName("total_price")val totalPrice: String?,
    @SerializedName("currency")val currency: String?,
    @SerializedName("created_at")val createdAt: Long?,
    @SerializedName("overread_type_public_id")val overReadTypePublicId: String?,
    @SerializedName("recording_public_id")val stethRecordingPublicId: String?,
    @SerializedName("is_overread_credit_used")val isOverReadCreditUsed: Boolean?,
    @SerializedName("report_analysis")val reportAnalysis: String?,
    @SerializedName("diagnosed_severity")val diagnosedSeverity: String?,
    @SerializedName("report_completed_at")val reportCompletedAt: Long?,
)

/**
 * The arguments are passed by position, so their order must match the entity constructor, and a
 * new field must be added in both classes.
 */
fun StethIoOverReadOrder.toStethIoOverReadOrderEntity() = StethIoOverReadOrderEntity(
    publicId, state, totalPrice, currency, createdAt, overReadTypePublicId, stethRecordingPublicId,
    isOverReadCreditUsed, reportAnalysis, diagnosedSeverity, reportCompletedAt
)
