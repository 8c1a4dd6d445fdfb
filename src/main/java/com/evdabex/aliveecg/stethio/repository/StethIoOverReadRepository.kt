/*
 * Declares access to over-read orders: a server fetch returned as an unexecuted Retrofit call,
 * plus local storage that saves lists, reads all, finds one by recording server id, and clears.
 */
package com.evdabex.aliveecg.stethio.repository

import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrder
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrderEntity
import retrofit2.Call

interface StethIoOverReadRepository {
    suspend fun getStethOverReadOrders(): Call<List<StethIoOverReadOrder>>

    suspend fun upsertStethOverReadOrder(overReadOrder: List<StethIoOverReadOrderEntity>)

    suspend fun getStethOverReadOrdersEntity(): List<StethIoOverReadOrderEntity>

    suspend fun getStethOverRead(recordingServerId: String): StethIoOverReadOrderEntity?

    suspend fun deleteStethOverReadTable()
}
