package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

/**
 * A clinician review (overread) ordered for one ECG, as the server returns it and as the local
 * database stores it (see getOverreadOrder and toContentValues).
 */
data class OverreadOrder(
    @SerializedName("created_at") var createdAt: String?,
    @SerializedName("overread_type_public_id") var overreadTypePublicId: String?,
    @SerializedName("state") var state: String?,
    @SerializedName("public_id") var publicId: String?,
    @SerializedName("recording_public_id") var ecgPublicId: String?,
    @SerializedName("report_date") var reportDate: String?,
    @SerializedName("statement") var statement: String?,
    @SerializedName("severity") var severity: Int,
    @SerializedName("analysis_tokens") var analysisTokens: String?,
    @SerializedName("unlock_type") var unlockType: String?,
    @SerializedName("is_auto_overread") var isAutoOverread: Boolean?
)
