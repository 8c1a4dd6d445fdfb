/*
 * Describes a recorder by names, a RecordedUserType and an optional EcgGuestUser, and adds a
 * field-by-field match and a joined display name.
 */
package com.evdabex.data.local.model

import android.text.TextUtils
import java.io.Serializable

data class EcgRecordedByData(
    var firstName: String?,
    var lastName: String?,
    var recordedUserType: RecordedUserType,
    var ecgGuestUser: EcgGuestUser?
) : Serializable {
    /**
     * Compares the type by reference and names null-safely through TextUtils.equals; for guests
     * only dob and gender count, so guest names are ignored.
     */
    fun matches(other: EcgRecordedByData): Boolean {
        if (recordedUserType !== other.recordedUserType) return false
        if (!TextUtils.equals(firstName, other.firstName)) return false
        if (!TextUtils.equals(lastName, other.lastName)) return false
        return if (ecgGuestUser == null && other.ecgGuestUser == null) {
            true
        } else if (ecgGuestUser == null || other.ecgGuestUser == null) {
            false
        } else {
            if (ecgGuestUser!!.dob != other.ecgGuestUser!!.dob) return false
            if (ecgGuestUser!!.gender != other.ecgGuestUser!!.gender) return false
            true
        }
    }

    val displayName: String
        get() {
            val sb = StringBuilder()
            if (firstName != null) sb.append(firstName)
            // A null firstName with a set lastName gives a leading space, e.g. " Smith".
            if (lastName != null) sb.append(" ").append(lastName)
            return sb.toString()
        }
}
