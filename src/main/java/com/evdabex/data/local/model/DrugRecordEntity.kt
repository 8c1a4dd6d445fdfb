/*
 * Holds one drug record as nullable fields whose defaults are zero or an empty string, not null.
 */
package com.evdabex.data.local.model

data class DrugRecordEntity(

    val _id: Int? = 0,
    val public_id: String? = "",
    val deprecated_at: String? = "",
    val dosage_form: String? = "",
    val ingredients: String? = "",
    val name: String? = "",
    val primary_color: String? = "",
    val shape: String? = ""
)
