/*
 * Holds one surgical procedure record with its name, date and timestamps as plain strings;
 * Serializable allows Java serialization.
 */
package com.evdabex.data.models

import java.io.Serializable

data class SurgicalHistory(
    var clientId: String,
    var publicId: String,
    var createdAt: String,
    var updatedAt: String,
    var deletedAt: String,
    var timeOffset: String,
    var procedureName: String,
    var procedureDate: String
) : Serializable
