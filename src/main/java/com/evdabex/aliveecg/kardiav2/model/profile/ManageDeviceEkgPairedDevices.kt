/*
 * Pairs a paired-device record with a checked flag that starts false.
 */
package com.evdabex.aliveecg.kardiav2.model.profile

import app.model.PairedDeviceEntity

data class ManageDeviceEkgPairedDevices(
    var pairedDeviceEntity: PairedDeviceEntity,
    var isChecked: Boolean = false
)
