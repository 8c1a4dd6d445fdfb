/*
 * Holds the form state for adding, editing and deleting surgical-history records and sends each
 * action to SurgicalHistoryRepository. The screen passes the name and date through the setters,
 * which recompute isSaveEnabled after every change. Save builds a new entity. Update either
 * rewrites the given entity or marks it deleted, depending on isUpdate, and skips the write when
 * isSurgicalDataSame finds nothing changed. Each write reports its outcome through isSaving and
 * the saveBtnPressed or updateBtnPressed one-shot events. The stored list loads once, on
 * construction, into allSurgicalHistoryDb.
 */
package com.evdabex.aliveecg.kardiav2.model.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import analytics.SingleUseValue
import app.repository.SurgicalHistoryRepository
import app.util2.DateTimeUtil
import com.evdabex.data.local.model.SurgicalEntity
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class SurgicalHistoryViewModel : ViewModel() {
    private val _cancelBtnPressed = MutableLiveData<SingleUseValue<Boolean>>()
    private val _saveBtnPressed = MutableLiveData<SingleUseValue<Boolean>>()
    private val _updateBtnPressed = MutableLiveData<SingleUseValue<Boolean>>()
    private val surgeryName = MutableLiveData<String>()
    private val surgeryDate = MutableLiveData<String>()
    /**
     * Holds the record being edited; isSurgicalDataSame compares the current name, date and client
     * id against this value, not against the entity passed to onUpdateBtnPressed.
     */
    var surgicalEntity: MutableLiveData<SurgicalEntity>? = MutableLiveData<SurgicalEntity>()
    /**
     * setClientId replaces this whole LiveData object, so observers attached to the earlier
     * instance stop seeing its changes.
     */
    private var clientId = MutableLiveData<String>()
    private val _allSurgicalHistoryDb = MutableLiveData<List<SurgicalEntity>>()

    val isSaveEnabled = MutableLiveData<Boolean>(false)
    val isInEditMode = MutableLiveData<Boolean>()
    /**
     * Carries true after a repository write succeeds and false after it fails; it is set with
     * postValue, which accepts calls from any thread.
     */
    var isSaving = MutableLiveData<SingleUseValue<Boolean>>()
    /**
     * Holds the load subscription from fetchRecentSurgicalData so that onCleared can dispose it.
     */
    private val disposables = CompositeDisposable()
    init {
        // Runs in the constructor, so the stored list starts loading as soon as the ViewModel is
        // created.
        fetchRecentSurgicalData()
    }

    /**
     * The save button is only enabled if both fields contain at least one
     * character each.
     */
    private fun checkIsSaveEnabled() {
        // Example: the name "Appendectomy" with a null date gives false; once a non-empty date is
        // set, the result becomes true.
        isSaveEnabled.setValue(!surgeryName.getValue().isNullOrEmpty() && !surgeryDate.getValue().isNullOrEmpty())
    }

    private fun deleteSurgicalHistory(surgicalEntity: SurgicalEntity) {
        // The current form values are copied onto the entity before it is marked deleted, so the
        // deleted row also carries the last-entered name and date.
        surgicalEntity.surgicalName = surgeryName.value
        surgicalEntity.surgicalDate = surgeryDate.value
        surgicalEntity.updatedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
        surgicalEntity.deletedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
        // Offset of the device's default zone at this instant, in milliseconds; for UTC+05:30 that
        // is 19800000, stored below as 19800 seconds by integer division.
        val offsetMillis = DateTimeZone.getDefault().getOffset(DateTime.now().millis);
        surgicalEntity.timeOffset = offsetMillis / 1000;
        surgicalEntity.dirty = true;
        surgicalEntity.markDeletedNow();
        try {
            // The try/catch only covers exceptions thrown while building or subscribing; errors
            // emitted by the source go to the second consumer below instead.
            val surgicalDBSource = SurgicalHistoryRepository.getInstance().insertEntities(listOf(surgicalEntity))
                    .doOnError(Consumer { })
            surgicalDBSource.subscribe(
                    Consumer {
                        // On success, isSaving carries true and updateBtnPressed fires, which is
                        // the same event the update path uses.
                        isSaving.postValue(SingleUseValue<Boolean>(true))
                        _updateBtnPressed.setValue(SingleUseValue<Boolean>(true))
                    },
                    Consumer {
                        isSaving.postValue(SingleUseValue<Boolean>(false))
                        // The failure path also fires updateBtnPressed with true, so the screen
                        // reacts in both cases and must read isSaving to tell them apart.
                        _updateBtnPressed.postValue(SingleUseValue<Boolean>(true))
                        Logger2.log("Error in deleteDetails $it")
                    }
            )

        } catch (e: Exception) {
            Logger2.logException(e, "HHR deleteSurgicalHistory(): Exception in deleting Surgical History:- ")
        }
    }

    private fun saveDetails() {
        saveSurgicalHistory()
    }

    private fun saveSurgicalHistory() {
        val surgicalNameDb =  surgeryName.value
        val surgicalDateDb = surgeryDate.value
        // createdAt and updatedAt come from two separate DateTime.now() calls, so they can differ
        // by a few milliseconds.
        val createdAtDb = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
        val updateAtDb = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
        val offsetMillis = DateTimeZone.getDefault().getOffset(DateTime.now().millis)
        // Only the name, date, timestamps, offset and dirty are passed; every other field keeps
        // the constructor's default.
        val surgicalEntity = SurgicalEntity(surgicalDate = surgicalDateDb,
                surgicalName = surgicalNameDb, createdAt = createdAtDb, updatedAt = updateAtDb, timeOffset = offsetMillis / 1000, dirty = true)
        try {
            val surgicalDBSource = SurgicalHistoryRepository.getInstance().saveEntities(listOf(surgicalEntity))
                    .doOnError(Consumer { })
            surgicalDBSource.subscribe(
                    Consumer {
                        isSaving.postValue(SingleUseValue<Boolean>(true))
                        // Both outcomes fire saveBtnPressed with true; isSaving tells success
                        // (true) apart from failure (false).
                        _saveBtnPressed.postValue(SingleUseValue<Boolean>(true))
                    },
                    Consumer {
                        isSaving.postValue(SingleUseValue<Boolean>(false))
                        _saveBtnPressed.postValue(SingleUseValue<Boolean>(true))
                        Logger2.log("Error in saveDetails $it")
                    }
            )
         }
          catch (e: Exception) {
            Logger2.logException(e, "HHR saveSurgicalHistory(): Exception in saving Surgical History:- ")
        }

    }

    private fun updateDetails(surgicalEntity: SurgicalEntity, isUpdate: Boolean) {
        // isUpdate true edits the record; false sends it down the delete path instead.
        if (isUpdate) {
            // Client id, name and date are compared; when all match, no update is written.
            if (!isSurgicalDataSame()) {
                updateSurgicalHistory(surgicalEntity)
            }
        } else {
            deleteSurgicalHistory(surgicalEntity)
        }
    }

    private fun updateSurgicalHistory(surgicalEntity: SurgicalEntity) {

        // Unlike delete, only the name, date, updatedAt, offset and dirty change here; deletedAt
        // is not set.
        surgicalEntity.surgicalName = surgeryName.value
        surgicalEntity.surgicalDate = surgeryDate.value
        surgicalEntity.updatedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
        val offsetMillis = DateTimeZone.getDefault().getOffset(DateTime.now().millis);
        surgicalEntity.timeOffset = offsetMillis / 1000;
        surgicalEntity.dirty = true;

        try {
            // Written through updateEntities; the outcome is reported through the same isSaving
            // and updateBtnPressed pair as delete.
            val surgicalDBSource = SurgicalHistoryRepository.getInstance().updateEntities(listOf(surgicalEntity))
                    .doOnError(Consumer { })
            surgicalDBSource.subscribe(
                    Consumer {
                        isSaving.postValue(SingleUseValue<Boolean>(true))
                        _updateBtnPressed.postValue(SingleUseValue<Boolean>(true))
                    },
                    Consumer {
                        isSaving.postValue(SingleUseValue<Boolean>(false))
                        _updateBtnPressed.postValue(SingleUseValue<Boolean>(true))
                        Logger2.log("Error in updateDetails $it")
                    }
            )

        } catch (e: Exception) {
            Logger2.logException(e, "HHR updateSurgicalHistory(): Exception in update Surgical History:- ")
        }
    }

    private fun isSurgicalDataSame():Boolean {

        // A missing client id falls back to 0 before the comparison.
        val clientIdVal = clientId.value ?: 0
        val clientIddb = surgicalEntity?.value?.clientId
        // All three pairs must be equal for true; any difference, including a null on only one
        // side, gives false and lets the update proceed.
        return clientIdVal == clientIddb && surgeryName.value == surgicalEntity?.value?.surgicalName &&
                surgeryDate.value == surgicalEntity?.value?.surgicalDate
    }

    fun fetchRecentSurgicalData() {
        // The query runs on the io scheduler and delivers on the main thread, which is why
        // setValue can be used in the success consumer.
        val surgicalDb = SurgicalHistoryRepository.getInstance().loadLocalEntities().observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()
        )
                .doOnError(Consumer { Logger2.log("Error in getAllSurgicalHistoryListDb $it") })
        // The subscription is kept in disposables so that onCleared stops delivery once the
        // ViewModel is cleared.
        disposables.add(surgicalDb.subscribe(
                Consumer {
                    _allSurgicalHistoryDb.setValue(it)
                },
                Consumer {
                    Logger2.log("Error in getAllSurgicalHistoryListDb $it")
                }
        ))
    }

    override fun onCleared() {
        // clear() disposes the held subscriptions but leaves the container usable.
        disposables.clear()
        super.onCleared()
    }

    //Getters
    val allSurgicalHistoryDb: LiveData<List<SurgicalEntity>>
        get() = _allSurgicalHistoryDb

    val cancelBtnPressed: LiveData<SingleUseValue<Boolean>>
        get() = _cancelBtnPressed

    fun getClientId(): MutableLiveData<String> {
        return clientId
    }

    fun getIsEditMode(): MutableLiveData<Boolean> {
        return isInEditMode
    }

    val saveBtnPressed: LiveData<SingleUseValue<Boolean>>
        get() = _saveBtnPressed

    val updateBtnPressed: LiveData<SingleUseValue<Boolean>>
        get() = _updateBtnPressed

    //Setters

    fun setClientId(clientId: MutableLiveData<String>) {
        // Swaps the LiveData object itself rather than its value; isSurgicalDataSame then reads
        // the new object.
        this.clientId = clientId
    }

    fun setEditMode(editMode: Boolean) {
        isInEditMode.setValue(editMode)
    }

    fun setSurgeryDate(surgeryDate: String) {
        this.surgeryDate.setValue(surgeryDate)
        // Each setter recomputes isSaveEnabled right after storing its value, so the flag follows
        // every edit of either field.
        checkIsSaveEnabled()
    }

    fun setSurgeryName(surgeryName: String) {
        this.surgeryName.setValue(surgeryName)
        checkIsSaveEnabled()
    }

    //UI Item Clicks
    fun onCancelBtnPressed() {
        // Cancel only emits the event; no repository call or state reset happens here.
        _cancelBtnPressed.setValue(SingleUseValue<Boolean>(true))
    }
    fun onSaveBtnPressed() {
        saveDetails()
    }
    fun onUpdateBtnPressed(surgicalEntity: SurgicalEntity, isUpdate: Boolean) {
        updateDetails(surgicalEntity, isUpdate)
    }

    fun isValidSurgeryCount(surgicalList: MutableList<SurgicalEntity>?):Boolean{
        val surgicalCount = surgicalList?.size ?: 0
        // Example: a null list counts as 0 and returns true, 19 entries return true, and 20 or
        // more return false.
        return surgicalCount < 20
    }


}
