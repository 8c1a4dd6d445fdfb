/*
 * Implements the config contract by passing each local operation straight to the shared app DAO
 * and taking the server call from the WebAppService singleton. getStethConfig only hands back that
 * service's prepared call, and the caller must execute it.
 */
package com.evdabex.aliveecg.stethio.repository

import app.data.dao.AppDao
import app.webapp.WebAppService
import com.evdabex.aliveecg.stethio.model.DeviceConfig
import com.evdabex.aliveecg.stethio.model.StethIoConfigResponse
import retrofit2.Call

class StethConfigRepositoryImpl(
    private val aliveDAO: AppDao,
) : StethConfigRepository {

    override suspend fun getStethConfig(): Call<StethIoConfigResponse> {
        return WebAppService.getInstance().stethIoConfig
    }

    override suspend fun upsertStethConfig(deviceConfig: DeviceConfig) {
        aliveDAO.saveDeviceConfig(deviceConfig)
    }

    override suspend fun getStethIOConfigEntity(): DeviceConfig? {
        return aliveDAO.loadDeviceConfig()
    }

    override suspend fun deleteStethConfigTable() {
        aliveDAO.clearDeviceConfig()
    }
}
