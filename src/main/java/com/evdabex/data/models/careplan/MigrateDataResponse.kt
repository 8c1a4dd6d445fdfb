package com.evdabex.data.models.careplan

import com.google.gson.annotations.SerializedName

/**
 * Response wrapper for data migration operations
 * @property clientId Identifier of the migrated client
 * @property isSynced Whether the migration was synchronized successfully
 */
data class MigrateDataResponse(
    @SerializedName("clientId")
    val clientId: String,

    @SerializedName("isSynced")
    val isSynced: Boolean
)
