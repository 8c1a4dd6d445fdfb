package analytics

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.Device
import app.model.PairedDeviceEntity
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.commondatabase.CommonDatabase
import com.evdabex.commondatabase.CommonDatabaseDao
import com.evdabex.data.models.ErrorResponse
import device.DeviceType
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * Keeps the local paired-device table and the web service in step: local writes mark rows dirty,
 * syncUpAndDown sends them up, and each sync path ends by pulling the server list back through
 * saveDevicesFromServer.
 */
object CommonDatabaseHelper {
    /**
     * New devices: dirty rows that have no server id yet, so they are sent with a POST in
     * uploadAllRecords.
     */
    private fun getDirtyDevicesWithoutServerId(): List<PairedDeviceEntity> {
        val pairedDevices = dao.listPairedDevices()
        return pairedDevices.filter { pairedDeviceEntity -> pairedDeviceEntity.isDirty && pairedDeviceEntity.serverId.isNullOrEmpty() }
    }

    /**
     * Devices to update: dirty rows that already have a server id and a serial. A dirty row with a
     * server id but a null serial is in neither this list nor the new-device list, so it is not
     * sent.
     */
    private fun getDirtyDevicesWithClientId(): List<PairedDeviceEntity> {
        val pairedDevices = dao.listPairedDevices()
        return pairedDevices.filter { pairedDeviceEntity -> pairedDeviceEntity.isDirty && pairedDeviceEntity.serverId.isNullOrEmpty().not() && pairedDeviceEntity.serial != null }
    }

    /**
     * The database instance is looked up again on every access.
     */
    private val dao: CommonDatabaseDao
        get() = CommonDatabase.getInstance(AliveECGApp.getAppContext()).commonDatabaseDao

    private fun saveDevicesFromServer(entitiesFromServer: List<Device>) {
        val entities =
                entitiesFromServer.map { device ->
                    Device.DtoMapper.toEntity(device)
                }
        // Clearing isDirty keeps the next sync from sending server data back up. Each insert runs
        // in its own IO coroutine and goes through mergeDevice, so the log below can run before
        // the rows are written.
        entities.forEach { pairedDeviceEntity ->
            pairedDeviceEntity.isDirty = false
            insertPairedDevice(pairedDeviceEntity)
        }
        Logger2.debug("CommonDatabaseHelper: get Successful $entities")
    }

    // On a 409 conflict, take over the server id of the matching local device and send it again as an update
    private fun applyConflictErrors(dirtyPairedDevices: List<PairedDeviceEntity>, errors: List<ErrorResponse>) {
        val changedDevices = mutableListOf<PairedDeviceEntity>()
        // The status is compared as text without regard to case, and a null status is skipped. An
        // error whose clientId matches no dirty device is ignored.
        errors.filter { errorResponse ->
            errorResponse.status?.equals("409",true)==true
        }.map { errorResponse ->
            val dirtyDevice=dirtyPairedDevices.firstOrNull { pairedDeviceEntity ->
                    pairedDeviceEntity.clientId.equals(errorResponse.meta?.clientId,true)
                }
            dirtyDevice?.let {
                it.serverId = errorResponse.meta?.serverId
                it.isDirty=true
                changedDevices.add(it)
            }
        }
        // Only the changed devices are resent, with the default getAllDataToSync, so a refresh
        // from the server follows.
        if (changedDevices.isNotEmpty()) {
            Logger2.debug("updateDBFromApiResponseErrors:updatePairedDevicesToServer")
            uploadPairedDevices(changedDevices)
        }
    }
    /**
     * One shared LiveData: each getPairedDevices call posts a new list to this same object.
     */
    private val pairedDevicesLiveData = MutableLiveData<List<PairedDeviceEntity>>()

    /**
     * Returns at once; the filtered list arrives later from the IO thread by postValue. Devices of
     * type UNSPECIFIED are left out.
     */
    fun getPairedDevices(): LiveData<List<PairedDeviceEntity>> {
        CoroutineScope(Dispatchers.IO).launch {
            val pairedDevices = dao.pairedDevices
            val withoutUnknowns = pairedDevices.filter { it.recordingDeviceType != DeviceType.UNSPECIFIED }
            pairedDevicesLiveData.postValue(withoutUnknowns)
        }
        return pairedDevicesLiveData
    }

    fun insertPairedDevice(pairedDeviceEntity: PairedDeviceEntity, postToServer: Boolean = false) {
        CoroutineScope(Dispatchers.IO).launch {
            // Merging first lets a device with the same address, and the same serial where the
            // stored row has one, reuse the stored row instead of adding another.
            val mergeDevice = mergeDevice(pairedDeviceEntity)

            dao.insertPairedDevice(mergeDevice)
            // The sync starts after the insert in the same coroutine, so it sees the new row.
            if (postToServer) {
                syncUpAndDown()
            }
        }
    }

   /**
    * The range 0 to 100 includes both ends: 0 and 100 pass, while null, -1 and 101 fail.
    */
   fun isValidBattery(lastKnownBattery: Int?): Boolean {
        return when {
            lastKnownBattery == null -> {
                false
            }
            lastKnownBattery >= 0 && lastKnownBattery <= 100 -> {
                true
            }
            else -> false
        }
    }
    fun syncUpAndDown(){
        // Without a validated network nothing is sent or fetched.
        if(AliveECGApp.isNetworkValidated()) {
            CoroutineScope(Dispatchers.IO).launch {
                val allRecordsToUpload = getDirtyDevicesWithoutServerId()
                val allRecordsToUpdate = getDirtyDevicesWithClientId()
                // When there are new devices, uploadAllRecords also handles the updates after its
                // POST completes. Otherwise the updates go alone, and with neither the server list
                // is only fetched.
                when {
                    allRecordsToUpload.isNotEmpty() -> {
                        uploadAllRecords(allRecordsToUpload, allRecordsToUpdate)

                    }
                    allRecordsToUpdate.isNotEmpty() -> {
                        Logger2.debug("syncUpAnDown:updatePairedDevicesToServer")
                        uploadPairedDevices(allRecordsToUpdate)
                    }
                    else -> {
                        subscribeToChanges()
                    }
                }
            }
        }
    }

    fun uploadPairedDevices(list: List<PairedDeviceEntity>, getAllDataToSync: Boolean=true) {
        // Each entity is sent as its own update request. Every response is saved as a clean row as
        // it arrives.
        Flowable.fromIterable(list)
                .map { entity -> PairedDeviceEntity.DtoMapper.toDto(entity) }
                .flatMap { pairedDevice ->
                    Logger2.debug("updatePairedDevicesToServer pairedDeviceEntity battery level:%s updated:%s",pairedDevice.batteryLevel,pairedDevice.isUpdated())
                    WebAppService.getInstance()
                            .updatePairedDevice(pairedDevice)
                }
                .subscribeOn(Schedulers.io())
                .doOnError{
                    Logger2.logThrowable(it)
                    ErrorReporter.recordException(it)
                }
                .doOnComplete {
                    // The server refresh runs only after every update has completed; an error ends
                    // the stream, so no refresh follows.
                    if(getAllDataToSync) {
                        subscribeToChanges()
                    }
                }
                .subscribe({ pairedDevice ->
                    saveDevicesFromServer(listOf(pairedDevice)) },

                        { error ->
                            Logger2.error("CommonDatabaseHelper: update error $error")
                            ErrorReporter.recordException(error)
                        })
    }

    fun uploadAllRecords(allRecordsToUpload: List<PairedDeviceEntity>, allRecordsToUpdate: List<PairedDeviceEntity>) {
        // All new devices go in one POST request.
        val devices = allRecordsToUpload.map { PairedDeviceEntity.DtoMapper.toDto(it) }
        WebAppService.getInstance()
                .postPairedDevices(devices)
                .subscribeOn(Schedulers.io())
                .doOnError{
                    Logger2.logThrowable(it)
                    ErrorReporter.recordException(it)
                }
                .doOnComplete {
                    // The updates wait until the POST completes, and the refresh comes after them.
                    // On an error, the error handler refreshes instead and the updates are not
                    // sent.
                    if(allRecordsToUpdate.isNotEmpty()){
                        uploadPairedDevices(allRecordsToUpdate)
                    }else{
                        subscribeToChanges()}
                }
                .subscribe(
                        { pairedDeviceApiResponse ->
                            saveDevicesFromServer(pairedDeviceApiResponse.devices ?: emptyList())
                            // The response can hold both saved devices and per-device errors. A
                            // 409 error can send the matching device again as an update.
                            applyConflictErrors(allRecordsToUpload, pairedDeviceApiResponse.errors?: emptyList())
                        },
                        { error ->
                            Logger2.error("CommonDatabaseHelper: upload error $error")
                            ErrorReporter.recordException(error)
                            subscribeToChanges()
                        }
                )
    }

    // A stored device matches when its address matches and its serial, if it has one, matches too
    private suspend fun mergeDevice(pairedDeviceEntity: PairedDeviceEntity): PairedDeviceEntity {
        val pairedDevices = dao.pairedDevices
        val matchedDevices = pairedDevices.filter {
            // Example: a stored row with serial "X1" and address "AA:BB" matches an incoming row
            // with "x1" and "aa:bb". An incoming null serial does not match it, but a stored null
            // serial matches any incoming serial.
            val matchedSerials = if (it.serial != null) it.serial.equals(pairedDeviceEntity.serial, true) else true
            var matchedAddresses = it.addressText.equals(pairedDeviceEntity.addressText, true)
            matchedSerials && matchedAddresses
        }
        if (matchedDevices.isNotEmpty()) {
            // The first match is changed in place and returned. Its serial and address stay as
            // stored, while the fields below are taken from the incoming row.
            return matchedDevices.first().apply {
                this.serverId = pairedDeviceEntity.serverId
                // An out-of-range battery level such as -1 keeps the stored value, but its
                // timestamp below is still overwritten.
                if (isValidBattery(pairedDeviceEntity.lastKnownBattery)) {
                    this.lastKnownBattery = pairedDeviceEntity.lastKnownBattery
                }
                this.batteryLastUpdated = pairedDeviceEntity.batteryLastUpdated
                this.blacklistedAt = pairedDeviceEntity.blacklistedAt
                this.createdAt = pairedDeviceEntity.createdAt
                this.updatedAt = pairedDeviceEntity.updatedAt
                this.deviceName = pairedDeviceEntity.deviceName
                this.isDirty=pairedDeviceEntity.isDirty
            }
        } else {
            return pairedDeviceEntity
        }
    }


    /**
     * The server list is only inserted or merged: nothing here removes local rows that are missing
     * from it.
     */
    private fun subscribeToChanges() {
        WebAppService.getInstance()
                .userPairedDevices
                .doOnError{
                    Logger2.logThrowable(it)
                    ErrorReporter.recordException(it)
                }
                .subscribe(
                        { pairedDevices ->
                            saveDevicesFromServer(pairedDevices)
                        },
                        { error ->
                            Logger2.error("CommonDatabaseHelper: get error $error")
                            ErrorReporter.recordException(error)
                        }
                )
    }
/**
 * Runs in the background, so the table may not be empty yet when this returns.
 */
fun deletePairedDeviceTable() {
        CoroutineScope(Dispatchers.IO).launch {
            dao.clearAll()
        }
    }
}
