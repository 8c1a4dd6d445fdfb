/*
 * Holds one device registration as a mutable data class. Only publicId and registeredAt must be
 * given; recordingsTaken and checkinDurationSec default to zero and every other field to null.
 */
package app.model

import org.joda.time.DateTime

data
class DeviceRegistrationEntity(
    var lastCheckTime: DateTime? = null,
    var publicId: String,
    var serialNumber: String? = null,
    var planId: String? = null,
    var teamId: String? = null,
    var name: String? = null,
    var registeredAt: DateTime,
    var recordingLimit: Int? = null,
    var recordingsTaken: Int = 0,
    var planDurationSeconds: Int? = null,
    var checkinDurationSec: Int = 0,
    var status: String? = null,
    var expiry: DateTime? = null,
    var deviceUpdatedAt: DateTime? = null,
    var deviceCreatedAt: DateTime? = null
)
