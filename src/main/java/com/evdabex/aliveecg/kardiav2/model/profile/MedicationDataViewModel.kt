/*
 * Manages a medication list screen and an add/edit screen: a back stack of two screen kinds, form
 * inputs that recompute whether saving is allowed, and the medication list exposed as a Resource
 * in LiveData. Writes go to the local database first on the IO dispatcher. Each changed entity is
 * then posted to the web service, whose reply is passed to markEcgSynced and followed by a fresh
 * local read. Construction starts a local read at once. An empty table pulls medications from the
 * server, stores them and reads again.
 */
package com.evdabex.aliveecg.kardiav2.model.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.Resource
import app.database.wrapper.AliveDaoFacade
import app.repository.DrugRepository
import app.util2.DateTimeUtil
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.data.local.model.CustomDrugEntity
import com.evdabex.data.local.model.MedicationsEntity
import logging.Logger2
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import dagger.hilt.android.EntryPointAccessors

class MedicationDataViewModel : ViewModel() {

    /**
     * Form inputs. Each setter below stores its value and then calls checkIsSaveEnabled, so
     * isSaveEnabled follows every change made through them.
     */
    private val dosSpinnerPosition = MutableLiveData<Int>()
    private val medicationName = MutableLiveData<String>()
    private val doseNumber = MutableLiveData<String>()

    /**
     * Lowest accepted unit spinner position, and the value used when no position has been set yet.
     */
    private val unitValueMin: Int = 0
    /**
     * Spinner position that keeps save disabled even though it is not below unitValueMin.
     */
    private val unitValueHint: Int = 6
    /**
     * The lazy delegate makes Kotlin generate a private isSaveEnabled() getter on the JVM, which
     * would clash with the public isSaveEnabled() function below, so the getter is renamed.
     */
    @get:JvmName("saveEnabledLiveData")
    private val isSaveEnabled: MutableLiveData<Boolean> by lazy {
        MutableLiveData(false)
    }

    private val isInEditMode = MutableLiveData<Boolean>()
    /**
     * Set by pushScreen and popToListScreen but not by popScreen, so popping does not notify
     * observers.
     */
    private val nextScreen = MutableLiveData<Screen>()
    private val medicationList = MutableLiveData<Resource<List<MedicationsEntity>?>>()
    private val medicationEntity = MutableLiveData<MedicationsEntity>()

    /**
     * Loading starts at construction, so observers of medicationList get data without the screen
     * asking for it.
     */
    init{
        viewModelScope.launch (Dispatchers.Main){
            getLocalMedicationData()
        }
    }

    /**
     * Trims characters up to and including ' ' from both ends, escapes the LIKE wildcards with '|'
     * as the escape character, and lowercases the result. For example, "  50%_a|b " becomes
     * "50|%|_a||b". The '|' replacement must run first, or the escapes added for '%' and '_' would
     * be doubled.
     */
    fun searchStringFormat(s: String): String {

        // trim characters up to and including ' ' from both ends
        var i = 0
        var end = s.length - 1
        var foundStart = false
        while (i <= end) {
            val toChecked = if (!foundStart) i else end
            val c: Char = s[toChecked]
            val depth = c <= ' '
            if (!foundStart) {
                if (depth) {
                    i++
                } else {
                    foundStart = true
                }
            } else if (!depth) {
                break
            } else {
                end -= 1
            }
        }

        // For an empty or all-blank input, i ends at end + 1, so this yields an empty string.
        val trimmedString = s.subSequence(i, end + 1).toString()
        // escape the escape character and wildcards if necessary
        val escapedSearchString = trimmedString
            .replace("|", "||")
            .replace("%", "|%")
            .replace("_", "|_")

        // Lowercasing uses the device's default locale, so results can differ between locales.
        return escapedSearchString.lowercase(Locale.getDefault())
    }

    /**
     * Gets the stack.
     *
     * @return the stack
     */
    fun getStack() = stack
    /**
     * stack.last() throws NoSuchElementException when the stack is empty.
     */
    fun peekScreen() = stack.last()
    /**
     * A pop on an empty stack does nothing.
     */
    fun popScreen() {
        if (stack.size < 1) {
            return
        }
        stack.removeAt(stack.size - 1)
    }

    fun pushScreen(screen: Screen) {
        stack.add(screen)
        nextScreen.value = screen
    }

    fun setMedicationName(medicationName: String){
        this.medicationName.value = medicationName
        checkIsSaveEnabled()
    }

    fun setDoseNumber(doseNumber: String){
        this.doseNumber.value = doseNumber

        checkIsSaveEnabled()
    }


    fun setDosSpinnerPosition(dosSpinnerPosition: Int){
        this.dosSpinnerPosition.value = dosSpinnerPosition

        checkIsSaveEnabled()
    }

    /**
     * Clears any back history, leaving the list as the only screen, and notifies observers.
     */
    fun popToListScreen() {
        stack.clear()
        stack.add(Screen.MEDICATIONS_LIST)
        nextScreen.value = Screen.MEDICATIONS_LIST
    }



    fun getIsEditMode() = isInEditMode

    /**
     * Checks for if save button should be enabled when values are changed
     */
    private fun checkIsSaveEnabled() {
        val doseNumberString = doseNumber.value
        // Save is enabled only when the spinner position is at least 0 and not 6 (an unset
        // position counts as 0), the name is non-empty, and the dose text is non-empty and not
        // exactly "0". The dose is compared as text here; parsing happens in checkForDose.
        isSaveEnabled.value = (dosSpinnerPosition.value?: unitValueMin) >= unitValueMin &&
                (dosSpinnerPosition.value?: unitValueMin) != unitValueHint &&
                !medicationName.value.isNullOrEmpty() &&
                !doseNumberString.isNullOrEmpty() &&
                doseNumberString != "0"
    }

    /**
     * Checks if the dose is valid and returns the value as a float or zero
     */
    fun checkForDose(s: String): Float {
        // Input that fails to parse, such as "abc", is logged and returns 0f, which
        // isDataValidToSave then rejects because it needs a dose above 0.
        return try {
            s.toFloat()
        } catch (nfe: NumberFormatException) {
            Logger2.warn(nfe, "Invalid dose: %s", s)
            return 0f
        }
    }

    /**
     * check for all the data is valid or not
     */

    fun isDataValidToSave(medicationName: String, doseValue: Float, unitPos: Int): Boolean {
        // Checks the unit position only against unitValueMin, not against unitValueHint.
        if(medicationName.isNotEmpty() && doseValue > 0 && unitPos >= unitValueMin){
            return true
        }else{
            return false
        }
    }

    /**
     * Returns whether transitions should be animated or not.
     *
     * @return whether they should be animated
     */
    fun getAnimatedNavigation(): Boolean {
        // Animates only the move into ADD_EDIT_MEDICATION from a screen other than the list. For
        // example, [MEDICATIONS_LIST, ADD_EDIT_MEDICATION] gives false, while
        // [ADD_EDIT_MEDICATION, ADD_EDIT_MEDICATION] gives true. Fewer than two entries gives
        // false.
        val size = stack.size
        if (size < 2) {
            return false
        }
        val nextScreen = stack.last()
        val previousScreen = stack[size - 2]

        // If going from medications list we don't want the animation.
        if (previousScreen == Screen.MEDICATIONS_LIST) {
            return false
        }
        return nextScreen == Screen.ADD_EDIT_MEDICATION
    }


    fun getNextScreen() = nextScreen
    /**
     * Back stack whose last element is the current screen. Within this class, it is changed only
     * by the push, pop and popToListScreen methods.
     */
    private val stack = ArrayList<Screen>()

    enum class Screen {
        MEDICATIONS_LIST, ADD_EDIT_MEDICATION
    }

    /**
     * Sets if we should be in edit mode.
     *
     * @param editMode whether we are in edit mode or not
     */
    fun setEditMode(editMode: Boolean) {
        isInEditMode.value = editMode
    }

    fun isInEditMode() = isInEditMode
    fun getMedicationList() = medicationList
    fun getMedicationEntity() = medicationEntity

    fun isSaveEnabled() = isSaveEnabled

    suspend fun insertLocalMedicationData(medicationsEntity: MedicationsEntity, isCustomMedication: Boolean){
        withContext(Dispatchers.IO) {
            // Both timestamps are current UTC in ISO form with milliseconds. dirty is set to true
            // before the save, and the upload reply later goes through updateDirtyFlags.
            medicationsEntity.createdAt = DateTimeUtil.formatIsoUtcMillis( DateTimeUtil.toUtc(DateTime.now()))
            medicationsEntity.updatedAt = DateTimeUtil.formatIsoUtcMillis( DateTimeUtil.toUtc(DateTime.now()))
            medicationsEntity.dirty =  true
            dbRepository.saveMedication(medicationsEntity)
            uploadMedicationDataAPI(medicationsEntity, isCustomMedication)
        }
    }

    /**
     * Resolves the entry point again on every access instead of caching the DAO facade.
     */
    private val dbRepository: AliveDaoFacade
        get() = hiltEntryPoint.dbRepository()

    private val hiltEntryPoint: MedicationDataViewModelEntryPoint
        get() = EntryPointAccessors.fromApplication<MedicationDataViewModelEntryPoint>(
            AliveECGApp.getAppContext().getApplicationContext(),
            MedicationDataViewModelEntryPoint::class.java)

    /**
     * Stores server entities as received, without changing timestamps or the dirty flag.
     */
    suspend fun insertMedicationListFromAPI(medicationsEntity: List<MedicationsEntity>){
        withContext(Dispatchers.IO) {
            for (med in medicationsEntity) {
                dbRepository.saveMedication(med)
            }
        }
    }

    suspend fun updateDirtyFlags(medicationsEntity: List<MedicationsEntity>){
        withContext(Dispatchers.IO) {
            for (med in medicationsEntity) {
                // Passes each entity returned by the server, identified by its publicId text and
                // clientId, to markEcgSynced with false.
                dbRepository.markEcgSynced(med.publicId.toString(), false, med.clientId)
            }
        }
    }

    suspend fun deleteMedicationDataByClientID(medicationsEntity: MedicationsEntity){
        withContext(Dispatchers.IO) {
            val updatedAt = DateTimeUtil.formatIsoUtcMillis( DateTimeUtil.toUtc(DateTime.now()))
            val deletedAt = DateTimeUtil.formatIsoUtcMillis( DateTimeUtil.toUtc(DateTime.now()))
            medicationsEntity.updatedAt = updatedAt
            medicationsEntity.deletedAt = deletedAt
            // Marks the row as deleted instead of removing it. The upload always passes false, so
            // no custom-drug refresh follows a delete.
            dbRepository.markUpdated(updatedAt, deletedAt, medicationsEntity.clientId,  true)
            uploadMedicationDataAPI(medicationsEntity, false)
        }
    }

    suspend fun updateLocalMedicationData(medicationsEntity: MedicationsEntity, isCustomMedication: Boolean){
        withContext(Dispatchers.IO) {
            medicationsEntity.updatedAt = DateTimeUtil.formatIsoUtcMillis( DateTimeUtil.toUtc(DateTime.now()))
            // Each field is converted with toString() before it is stored, together with the new
            // updatedAt.
            dbRepository.saveDrugSync(medicationsEntity.drugName.toString(), medicationsEntity.dosage.toString(),
                medicationsEntity.dosageUnit.toString(), medicationsEntity.clientId.toString(),
                medicationsEntity.updatedAt.toString(), true)
            uploadMedicationDataAPI(medicationsEntity, isCustomMedication)
        }
    }

    suspend fun getLocalMedicationData(){
        // Returns as soon as the coroutine is launched. The read runs in viewModelScope, and
        // posting happens on Main.
        viewModelScope.launch(Dispatchers.IO) {
            val medList: List<MedicationsEntity> = dbRepository.fetchMedications()
            withContext(Dispatchers.Main){
                medicationList.postValue(Resource.success(medList))
                if(medList.isEmpty()){
                    // An empty local table triggers a server fetch. A successful fetch calls back
                    // into this method, so the cycle stops once the table has rows or the server
                    // returns nothing.
                    getAPIMedicationData()
                }
            }
        }
    }

    suspend fun getAPIMedicationData(){
        withContext(Dispatchers.IO) {
            try {
                val response = WebAppService.getInstance().getMedications().execute()
                // A failed response, a null body or an empty list ends the fetch without a second
                // local read. Exceptions are only logged.
                if(!response.isSuccessful){
                    return@withContext
                }
                val medicationsEntityList: List<MedicationsEntity> = response.body() ?: return@withContext

                if(medicationsEntityList.size > 0){
                    insertMedicationListFromAPI(medicationsEntityList)
                }else{
                    return@withContext
                }
                getLocalMedicationData()
            }catch (e: Exception){
                Logger2.error(e)
            }
        }
    }

    suspend fun uploadMedicationDataAPI(medicationsEntity: MedicationsEntity, isCustomMedication: Boolean = false){
        withContext(Dispatchers.IO) {
            try {
                // The server receives a one-element list.
                val medList = listOf(medicationsEntity)
                val response = WebAppService.getInstance()
                    .postMedications(medList).execute()
                if (!response.isSuccessful){
                    Logger2.info("Medication List API failed")
                    return@withContext
                }
                val medicationsEntityList: List<MedicationsEntity>? = response.body()
                if (medicationsEntityList != null) {
                    updateDirtyFlags(medicationsEntityList)
                }
                // The local list is refreshed after the upload succeeds, even when the response
                // body is null.
                getLocalMedicationData()

            } catch (exception: Exception) {
                // A thrown exception returns early, so the custom-drug step below is skipped. A
                // non-successful response skips it too.
                Logger2.debug("Medication List $exception")
                return@withContext
            }
            // This step is wrapped in its own try, so a failure in it cannot undo or repeat the
            // upload above.
            try{
                if(isCustomMedication){
                    updateCustomMedicationDb()
                }
            }catch (exception: Exception){
                Logger2.debug("Medication List $exception")
            }
        }
    }

    /**
     * Subscribes to the custom drug entities and logs the result.
     */

    fun updateCustomMedicationDb(): Job {
       // Only subscribes to the custom drug entities and logs the list or the error. The returned
       // Job completes once the subscription is set up.
       return viewModelScope.launch (Dispatchers.IO) {
            val drugRepository = DrugRepository.getInstance(AliveECGApp.getAppContext())
            drugRepository.customDrugEntities
                .subscribeOn(Schedulers.io())
                .doOnError { t: Throwable ->
                    Logger2.debug("MedicationDataViewModel: doOnError in getting custom med $t")
                }
                .subscribe(
                    { list: List<CustomDrugEntity?> ->
                        Logger2.debug("MedicationDataViewModel: Got custom med $list")
                    }) { t: Throwable ->
                    Logger2.debug("MedicationDataViewModel: error in getting custom med $t")
                }
        }
    }

    /**
     * Supplies AliveDaoFacade to this view model through EntryPointAccessors.fromApplication in
     * hiltEntryPoint.
     */
    interface MedicationDataViewModelEntryPoint {
        fun dbRepository(): AliveDaoFacade
    }
}
