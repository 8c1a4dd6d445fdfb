/*
 * Holds the state for the symptom and activity-level step of an EKG recording. The lists are
 * requested from the sync API at construction and posted from its callbacks. Screens write picks
 * through the setters and read them through LiveData getters. uploadSymptomsAndActivities then
 * sends the picks tied to the recording set by setEkg, and updateDevicePlan turns a device
 * register or plan lookup into a LOCKED or UNLOCKED state. Values set with postValue reach .value
 * only after the main thread handles the post, so a read right after posting in the same step
 * still sees the old value.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evdabex.api.EvdaBexDevice
import com.evdabex.api.EvdaBexEcg
import com.evdabex.api.LeadConfiguration
import com.evdabex.api.RecordingConfiguration
import com.evdabex.ecg.record.DeviceRegistry
import com.evdabex.ecg.record.RecordEkgConfig
import com.evdabex.ecg.record.RecordSyncApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import sdk.ekg.repository.ActivityModel
import sdk.ekg.repository.SymptomModel
import app.model.ActivityLevelEntity
import app.model.PendingActivityLevelEntity
import app.model.PendingSymptom
import app.model.Symptom2

class SymptomCheckViewModel : ViewModel() {

    private val repository: RecordSyncApi = RecordEkgConfig.getInstance().syncApi
    private val ekgPublicId = MutableLiveData<String>()
    private val allSymptoms = MutableLiveData<List<SymptomModel>>()
    private val activityLevels = MutableLiveData<List<ActivityModel>>()
    private val selectedSymptoms = MutableLiveData<List<SymptomModel>>()
    private val selectedActivity = MutableLiveData<ActivityModel?>()
    private val ekg = MutableLiveData<EvdaBexEcg>()
    private val devicePlanStatus: MutableLiveData<DeviceRegistry.DeviceLockState> = MutableLiveData()
    private val channel = Channel<Any>()
    private val flow = channel.receiveAsFlow()

    private val countLiveData = MutableLiveData<Int>()

    fun getAllSymptoms(): LiveData<List<SymptomModel>> {
        return allSymptoms
    }

    fun getDevicePlanStatus(): LiveData<DeviceRegistry.DeviceLockState> {
        return devicePlanStatus
    }

    /**
     * Returned as mutable, so callers can write the count directly.
     */
    fun getCountLiveData(): MutableLiveData<Int> {
        return countLiveData
    }

    fun getSelectedSymptoms(): LiveData<List<SymptomModel>> {
        return selectedSymptoms
    }

    fun getEkg(): LiveData<EvdaBexEcg> {
        return ekg
    }

    fun getActivityLevels(): LiveData<List<ActivityModel>> {
        return activityLevels
    }
    fun getSelectedActivity(): LiveData<ActivityModel> {
        return selectedActivity as LiveData<ActivityModel>
    }
    init {
        val registry = RecordEkgConfig.getInstance().deviceRegistry
        // Both loads start once, when the view model is created; their results are posted, so the
        // callbacks may run on any thread.
        repository.getActivityLevels { t: List<ActivityLevelEntity>? ->
            onActivityLevelsLoaded(t)
        }
        repository.getSymptoms { t -> onSymptomsLoaded(t) }
    }


    private fun onRegisterCompleted() {
        timber.log.Timber.d("DL: getDevicePlan Completed")
        devicePlanStatus.value = DeviceRegistry.DeviceLockState.UNLOCKED
    }

    private fun onRegisterFailed() {
        timber.log.Timber.d("DL: getDevicePlan Failed")
        devicePlanStatus.value = DeviceRegistry.DeviceLockState.LOCKED
    }

    private fun onActivityLevelsLoaded(activityLevelEntities: List<ActivityLevelEntity>?) {
        // A null entity list is posted as null, which the fragment shows as an empty list.
        val activities = activityLevelEntities?.map {
            ActivityModel(it.name, dbEntity = it)
        }
        this.activityLevels.postValue(activities)
    }

    private fun onSymptomsLoaded(symptoms: List<Symptom2>?) {
        val symptomModels = symptoms?.map {
            timber.log.Timber.d("allSymptoms map: $it")
            SymptomModel(it.name, dbEntity = it)
        }
        allSymptoms.postValue(symptomModels)
    }

    /**
     * Does nothing without a paired serial. A registered device has its plan fetched, and any
     * other device is registered first. In both paths success sets UNLOCKED and failure sets
     * LOCKED through setValue, so these callbacks must run on the main thread.
     */
    fun updateDevicePlan() {
        val serialNumber = RecordEkgConfig.getInstance().deviceRegistry.pairedSerialNumber
        if (!serialNumber.isNullOrEmpty()) {
            timber.log.Timber.d("DL: update DevicePlan")
            if (RecordEkgConfig.getInstance().deviceRegistry.isDeviceRegistered(serialNumber)) {
                RecordEkgConfig.getInstance().deviceRegistry.getDevicePlan(serialNumber,
                    { onDevicePlanCompleted() }) {
                    onDevicePlanFailed()
                }
            } else {
                RecordEkgConfig.getInstance().deviceRegistry.registerDevice(serialNumber,
                    { onRegisterCompleted() }) { onRegisterFailed() }
            }

        }
    }

    private fun onDevicePlanCompleted() {
        timber.log.Timber.d("DL: getDevicePlan Completed")
        devicePlanStatus.value = DeviceRegistry.DeviceLockState.UNLOCKED
    }

    private fun onDevicePlanFailed() {
        timber.log.Timber.d("DL: getDevicePlan Failed")
        devicePlanStatus.value = DeviceRegistry.DeviceLockState.LOCKED
    }

    /**
     * Builds a new configuration on each call from fixed values and reads no state from this view
     * model.
     */
    fun createRecordingConfiguration(): RecordingConfiguration {
        val config = RecordingConfiguration()
        config.device = EvdaBexDevice.TRIANGLE
        config.leads = LeadConfiguration.SIX
        config.mainsFrequency = 60
        return config
    }

    @SuppressLint("CheckResult")
    fun uploadSymptomsAndActivities() {
        timber.log.Timber.d("uploadSymptomsAndActivities")
        // A missing public id is only logged; the uploads below still run and pass null.
        val localEkgId: String? = ekgPublicId.value
        if (localEkgId == null) {
            timber.log.Timber.d("Still awaiting upload of EKG before posting symptoms.")
        }
        // Needs setEkg to have been applied first, since each item takes ekg.value!!.uuid and
        // throws otherwise. An empty selection still calls the upload with an empty list.
        selectedSymptoms.value?.let { symptoms ->
            val pendingSymptoms = symptoms.map {
                PendingSymptom(
                    ekgLocalId = ekg.value!!.uuid,
                    id = it.dbEntity.id,
                    note = it.expandedTxt,
                )
            }
            RecordEkgConfig.getInstance().syncApi.uploadPendingSymptoms(pendingSymptoms,
                localEkgId,
                { pendingSymptom -> onSymptomUploadSuccess(pendingSymptom) },
                { t -> onSymptomUploadError(t) }
            )
        }
        // Runs on its own, whatever happens to the symptom upload, and wraps the single picked
        // activity in a one-element list.
        selectedActivity.value?.let { activityLevel ->
            val pendingActivityLevelEntities = listOf(
                PendingActivityLevelEntity(
                    ekgLocalId = ekg.value!!.uuid,
                    id = activityLevel.dbEntity.id,
                    note = activityLevel.expandedTxt,
                )
            )
            RecordEkgConfig.getInstance().syncApi.uploadPendingActivityLevels(
                pendingActivityLevelEntities,
                localEkgId,
                { pendingActivityLevelEntity -> onActivityUploadSuccess(pendingActivityLevelEntity) },
                { t -> onActivityUploadError(t) }
            )
        }
    }

    /** The kit hands a null error when it keeps the items for later (no uploaded EKG to attach them to). */
    private fun onSymptomUploadError(t: Throwable?) {
        timber.log.Timber.e(t, "Failed to upload symptom entities")
    }

    private fun onSymptomUploadSuccess(pendingSymptom: List<PendingSymptom>) {
        timber.log.Timber.v("Done with symptoms: ${pendingSymptom}")
    }

    private fun onActivityUploadError(t: Throwable?) {
        timber.log.Timber.e(t, "Failed to upload symptom entities")
    }

    private fun onActivityUploadSuccess(pendingActivityLevelEntity: List<PendingActivityLevelEntity>) {
        timber.log.Timber.v("Done with symptoms: ${pendingActivityLevelEntity}")
    }

    fun setSelectedSymptoms(list: List<SymptomModel>) {
        // Posts a copy, so later changes to the caller's list do not alter the stored selection.
        val copy = ArrayList<SymptomModel>()
        copy.addAll(list)
        selectedSymptoms.postValue(copy)
    }

    fun setEkgPublicId(ekgPublicId: String) {
        timber.log.Timber.d("setEkgPublicId $ekgPublicId")
        this.ekgPublicId.postValue(ekgPublicId)
    }

    fun setEkg(ekg: EvdaBexEcg) {
        this.ekg.postValue(ekg)
    }

    fun setSelectedActivity(activity: ActivityModel) {
        // Uses setValue, unlike setSelectedSymptoms, so the value is visible at once but the call
        // must be made on the main thread.
        selectedActivity.value = activity
    }

    companion object {
        /**
         * Joda formatters are immutable and thread-safe, so one shared instance of each serves all
         * callers.
         */
        private val dateFormat: DateTimeFormatter = DateTimeFormat.forPattern("MMMM dd, yyyy")
        private val timeFormat: DateTimeFormatter = DateTimeFormat.forPattern("hh:mm:ss aa")

        fun getDateFormat(): DateTimeFormatter {
            return dateFormat
        }

        fun getTimeFormat(): DateTimeFormatter {
            return timeFormat
        }
    }
}
