/*
 * Reports the outcome of an ECG sync to an optional callback: a missing recording, or one without
 * a remote id, reports an error, and otherwise the mapped record reports success.
 */
package com.evdabex.ecg.record.composeui

import com.evdabex.aliveecg.EcgRecording
import com.evdabex.telekardia.EcgSyncCallback
import com.evdabex.telekardia.utils.TelekardiaError
import kotlinx.coroutines.CoroutineScope
import mapping.EcgRecordMapper

class SyncEcgRecordContinuation(
    private val callback: EcgSyncCallback?,
    private val ecg: EcgRecording?,
) {
    suspend fun invoke(scope: CoroutineScope) {
        // With no callback there is nobody to notify, so nothing runs.
        if(callback == null) return
        if (ecg == null) {
            callback.onError(TelekardiaError(TelekardiaError.ErrorCode.EKG_GRAPH_DATA_RECORD_NOT_FOUND, "Ecg not found"))
            return
        }
        if (ecg.remoteId != null) {
            callback.onSuccess(EcgRecordMapper.mapEcg(ecg))
        } else {
            callback.onError(TelekardiaError(TelekardiaError.ErrorCode.SERVER_ERROR, "Ecg sync failed"))
        }
    }
}
