/*
 * Mutable, serializable guest profile; the no-argument constructor gives blank fields that fail
 * the completeness check.
 */
package com.evdabex.aliveecg.stethio.model.api.response

import java.io.Serializable

data class GuestUser(
    var dob: Long,
    var email: String,
    var firstName: String,
    var gender: String,
    var lastName: String
):Serializable {
    constructor() : this(0, "", "", "", "")
    fun hasGuestDetails(): Boolean {
        // Email is not required here, and dob must be above zero.
        return firstName.isNotEmpty() && gender.isNotEmpty() && lastName.isNotEmpty() && dob > 0
    }
}
