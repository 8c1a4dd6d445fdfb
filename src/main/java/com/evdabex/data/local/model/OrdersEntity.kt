/*
 * Holds one order record as an immutable data class, with equality, hashCode and copy() generated
 * from all twelve properties.
 */
package com.evdabex.data.local.model

/**
 * Only isAutoOverread has no default, so every constructor call must pass it, and only oo_severity
 * is non-nullable.
 */
data class OrdersEntity(
    val _id: Int? = 0,
    val oo_public_id: String? = "",
    val oo_ecg_id: String? = "",
    val oo_overread_id: String? = "",
    val oo_state: Int? = 0,
    val oo_statement: String? = "",
    val oo_severity: Int = 0,
    val oo_analysis_tokens: String? = "",
    val oo_date_of_order: Long? = 0,
    val oo_date_of_report: Long? = 0,
    val unlockType: String? = "",
    val isAutoOverread: Boolean?
)
