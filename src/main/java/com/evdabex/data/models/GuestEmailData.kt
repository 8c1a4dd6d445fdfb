/*
 * Carries a recording's identifier and a guest email, and both consents default to false.
 */
package com.evdabex.data.models

data class GuestEmailData(val ekgUUId: String, val guestEmail: String, val recordingConsent: Boolean = false, val marketingConsent: Boolean = false)
