package com.evdabex.aliveecg.stethio.repository

import app.data.dao.AppDao
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrder
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrderEntity
import com.evdabex.aliveecg.stethio.model.toStethIoOverReadOrderEntity
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import retrofit2.Call

class StethIOOverReadRepositoryImpl : StethIoOverReadRepository {

    interface OverReadEntryPoint {
        fun getDao(): AppDao
    }

    private fun getDao(): AppDao = EntryPointAccessors.fromApplication(
        AliveECGApp.getAppContext().applicationContext, OverReadEntryPoint::class.java
    ).getDao()

    override suspend fun getStethOverReadOrders(): Call<List<StethIoOverReadOrder>> =
        WebAppService.getInstance().stethIoOverReadOrders

    override suspend fun upsertStethOverReadOrder(overReadOrder: List<StethIoOverReadOrderEntity>) =
        getDao().saveOrders(overReadOrder)

    override suspend fun getStethOverReadOrdersEntity(): List<StethIoOverReadOrderEntity> =
        getDao().loadOverReadOrders()

    override suspend fun getStethOverRead(recordingServerId: String): StethIoOverReadOrderEntity? =
        getDao().getStethOverRead(recordingServerId)

    override suspend fun deleteStethOverReadTable() = getDao().clearStethIoOverreadOrders()

    fun syncDownOverReadOrders() {
        val response = WebAppService.getInstance().stethIoOverReadOrders.execute()
        val orders = response.body()
        if (response.isSuccessful && orders != null) {
            runBlocking { upsertStethOverReadOrder(orders.map { it.toStethIoOverReadOrderEntity() }) }
        }
    }
}
