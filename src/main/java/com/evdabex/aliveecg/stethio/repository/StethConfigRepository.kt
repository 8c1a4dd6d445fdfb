/*
 * Declares how the device configuration is fetched from the server and kept locally as one
 * nullable stored record.
 */
package com.evdabex.aliveecg.stethio.repository

import com.evdabex.aliveecg.stethio.model.DeviceConfig
import com.evdabex.aliveecg.stethio.model.StethIoConfigResponse
import retrofit2.Call

interface StethConfigRepository {
    suspend fun getStethConfig(): Call<StethIoConfigResponse>
    suspend fun upsertStethConfig(deviceConfig: DeviceConfig)
    suspend fun getStethIOConfigEntity(): DeviceConfig?
    suspend fun deleteStethConfigTable()

}
