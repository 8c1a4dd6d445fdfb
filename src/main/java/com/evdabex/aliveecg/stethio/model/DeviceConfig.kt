package com.evdabex.aliveecg.stethio.model

/**
 * The configuration the server gives for one device (row of device_config, keyed by deviceName).
 */
data class DeviceConfig(
    val deviceName: String,
    val clinicianReviewCompletionTimeInHour: Double?,
    val supportedScreenWithOrder: List<SupportedScreenWithOrder>
)
