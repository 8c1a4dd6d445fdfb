/*
 * Holds a response whose stethio DeviceConfig may be null.
 */
package com.evdabex.aliveecg.stethio.model

data class StethIoConfigResponse(
    val stethio: DeviceConfig?
)
