/*
 * Carries a guest's names, dob and gender as mutable, Serializable, nullable fields.
 */
package com.evdabex.data.local.model

import java.io.Serializable

data class EcgGuestUser(
    var dob: Long?,
    var firstName: String?,
    var lastName: String?,
    var gender: Int?
) : Serializable
