/*
 * Loads the cached medication allergies when the view model is created and publishes them as
 * allergies. Callers merge entries with joinAllergies, which also records the last entity it sees.
 * They then update that entity or create a new one and hand the result to saveAllergies, whose
 * outcome appears in saveStateData. The create and update helpers only fill in fields and persist
 * nothing.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.MedicationAllergySync
import app.util2.DateTimeUtil
import com.evdabex.data.local.model.MedicationAllergiesEntity
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class MedicationAllergiesViewModel : ViewModel() {
    private val allergiesData = MutableLiveData<List<MedicationAllergiesEntity>>()
    val allergies: LiveData<List<MedicationAllergiesEntity>>
        get() = allergiesData

    /**
     * Null until a save finishes, then true on success or false on failure.
     */
    private val saveState = MutableLiveData<Boolean>()
    val saveStateData: LiveData<Boolean>
        get() = saveState

    // capture the latest allergies entity seen by joinAllergies
    var lastAllergiesEntity: MedicationAllergiesEntity? = null
        private set

    init {
        // Set before loading so observers see no save result until saveAllergies has run.
        saveState.value = null
        loadAllergies()
    }

    private fun loadAllergies() {
        // Read on the io scheduler and delivered on the main thread; a failure is only logged and
        // leaves allergies unset.
        MedicationAllergySync.loadCachedAllergies()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { Logger2.d("getAllMedicationAllergiesDb $it") }
            .subscribe(
                { allergiesData.postValue(it) },
                { Logger2.d("getAllMedicationAllergiesDb $it") }
            )
    }

    fun createAllergiesEntity(allergies: String): MedicationAllergiesEntity{
        // timeOffset is the device zone offset in seconds, for example UTC+5:30 gives 19800000 ms
        // / 1000 = 19800. All three timestamps are ISO UTC strings, and dirty is set to true.
        val medicationAllergiesEntity = MedicationAllergiesEntity(medicationAllergies = allergies,
            timeOffset = DateTimeZone.getDefault().getOffset(DateTime.now().millis)/1000,
        recordedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now())),
            createdAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now())),
        updatedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now())),
        dirty = true)
        return medicationAllergiesEntity
    }

    fun updateAllergiesEntity(allergies: String, medicationAllergyEntity: MedicationAllergiesEntity): MedicationAllergiesEntity {
        // Edits the given instance in place and returns that same object; createdAt is left as it
        // was.
        medicationAllergyEntity.run {
            recordedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
            updatedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(DateTime.now()))
            timeOffset = DateTimeZone.getDefault().getOffset(DateTime.now().millis)/1000
            medicationAllergies = allergies
            dirty = true
        }
        return medicationAllergyEntity
    }

    /**
     * @param allergiesList accepts a list of existing allergies and takes the latest one
     * (lastAllergiesEntity).
     * The function goes through all the allergies in the list and creates a string for the new
     * allergies value but checks before adding each allergies to make sure it's not already in the
     * string.
     *
     * @return a string of all allergies, each followed by a "," comma.
     */
    fun joinAllergies(allergiesList: List<MedicationAllergiesEntity>): String {
        val allergiesString = StringBuilder()
        for (list in allergiesList) {
            // The duplicate test is a case-insensitive substring check on the text built so far.
            // For example, "Aspirin" followed by "aspirin" keeps only the first. An empty piece,
            // such as the one after a trailing comma, always counts as contained and is skipped.
            list.medicationAllergies?.split(",")?.forEach { allergy ->
                if (!allergiesString.contains(allergy, ignoreCase = true)) {
                    allergiesString.append(allergy)
                    allergiesString.append(",")
                }
            }
            // Ends as the last list element even when its text is null; an empty list returns ""
            // and leaves it unchanged.
            lastAllergiesEntity = list
        }
        return allergiesString.toString()
    }

    fun saveAllergies(list: List<MedicationAllergiesEntity>) {
        MedicationAllergySync.saveAllergies(list)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { saveState.postValue(true) },
                {
                    // A failed save is published as false, so observers can tell it apart from the
                    // initial null.
                    saveState.postValue(false)
                    Logger2.d("Error in saving Medication Allergies $it")
                }
            )
    }

}
