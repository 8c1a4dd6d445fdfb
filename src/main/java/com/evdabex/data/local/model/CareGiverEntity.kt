/*
 * Holds a caregiver record as fifteen nullable fields, each defaulting to an empty string or 0. It
 * defines value equality, hashing and a readable dump over all fifteen of them.
 */
package com.evdabex.data.local.model

data class CareGiverEntity(
    val _id: Int? = 0,
    val public_id: String? = "",
    val client_id: String? = "",
    val email: String? = "",
    val name: String? = "",
    val report_interval_days: Int? = 0,
    val share_fields: String? = "",
    val share_state: Int? = 0,
    val time_offset: Int? = 0,
    val user_id: String? = "",
    val created_at: String? = "",
    val updated_at: String? = "",
    val deleted_at: String? = "",
    val token: String? = "",
    val dirty: Int? = 0
) {
    /**
     * Compares all fifteen fields with Kotlin's null-safe ==, so the local _id, token and dirty
     * count as much as public_id. A default differs from null: CareGiverEntity() is not equal to
     * CareGiverEntity(public_id = null), because "" is not null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CareGiverEntity) {
            return false
        }

        // A copy with a different local _id is unequal even when every other field matches.
        if (_id != other._id) {
            return false
        }

        if (public_id != other.public_id) {
            return false
        }
        if (client_id != other.client_id) {
            return false
        }
        if (email != other.email) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (report_interval_days != other.report_interval_days) {
            return false
        }
        if (share_fields != other.share_fields) {
            return false
        }
        if (share_state != other.share_state) {
            return false
        }
        if (time_offset != other.time_offset) {
            return false
        }
        if (user_id != other.user_id) {
            return false
        }
        if (created_at != other.created_at) {
            return false
        }
        if (updated_at != other.updated_at) {
            return false
        }
        if (deleted_at != other.deleted_at) {
            return false
        }
        if (token != other.token) {
            return false
        }
        if (dirty != other.dirty) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields in the same order as equals, multiplying by 31 at each step and
        // hashing null as 0. Since "".hashCode() is also 0, the two entities in the equals example
        // hash alike while comparing unequal, which the equals contract allows.
        var result = _id?.hashCode() ?: 0
        result = 31 * result + (public_id?.hashCode() ?: 0)
        result = 31 * result + (client_id?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (report_interval_days?.hashCode() ?: 0)
        result = 31 * result + (share_fields?.hashCode() ?: 0)
        result = 31 * result + (share_state?.hashCode() ?: 0)
        result = 31 * result + (time_offset?.hashCode() ?: 0)
        result = 31 * result + (user_id?.hashCode() ?: 0)
        result = 31 * result + (created_at?.hashCode() ?: 0)
        result = 31 * result + (updated_at?.hashCode() ?: 0)
        result = 31 * result + (deleted_at?.hashCode() ?: 0)
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + (dirty?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field, token and email included, so the string carries whatever those fields
     * hold.
     */
    override fun toString(): String {
        return "CareGiverEntity(_id=$_id, public_id=$public_id, client_id=$client_id, " +
                "email=$email, name=$name, report_interval_days=$report_interval_days, " +
                "share_fields=$share_fields, share_state=$share_state, " +
                "time_offset=$time_offset, user_id=$user_id, created_at=$created_at, " +
                "updated_at=$updated_at, deleted_at=$deleted_at, token=$token, dirty=$dirty)"
    }
}
