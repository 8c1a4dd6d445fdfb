/*
 * Holds the state of a questionnaire with goals, heart-health and physician steps, and keeps it in
 * step with the remote API service and a local progress store. Fetches run on IO coroutines and
 * publish through LiveData or StateFlow, which the UI observes. fetchHealthData loads the
 * questionnaire and then sets the navigation destination. buildHeartHealthItems flattens the
 * loaded data into list rows and a selection map, and selection edits change the loaded entry
 * objects in place. The post methods turn a selection map into GoalData via buildGoalData and
 * report the outcome through saveResult; a successful heart-health post also records local
 * progress.
 */
package com.evdabex.aliveecg.questionnaire.model

import navigation.NavDestination
import navigation.QuestionnaireType
import app.util2.DateTimeUtil
import api.ApiClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.questionnaire.data.Entry
import com.evdabex.aliveecg.questionnaire.data.GoalData
import com.evdabex.aliveecg.questionnaire.data.PhysicianData
import com.evdabex.aliveecg.questionnaire.data.QuestionnaireRootData
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import com.evdabex.data.local.model.MedicalConditions
import com.evdabex.ecg.record.composeui.UiState
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger2
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.repository.HealthProgressRepository
import java.util.Calendar

class QuestionnaireViewModel : ViewModel() {

    /**
     * A null value means no navigation is pending. clearNavigation returns the state to null after
     * a destination has been handled.
     */
    private val navDestinationState = MutableStateFlow<NavDestination?>(null)

    private val navDestinationFlow: StateFlow<NavDestination?> = navDestinationState.asStateFlow()

    val navDestination: StateFlow<NavDestination?>
        get() = navDestinationFlow

    private val _questionnaireData = MutableLiveData<QuestionnaireRootData>()

    val questionnaireData: LiveData<QuestionnaireRootData>
        get() = _questionnaireData

    /**
     * Starts as Loading and stays there until fetchPhysicianData replaces it with Success or
     * Error.
     */
    private val _physicianState = MutableStateFlow<UiState<PhysicianData?>>(UiState.Loading)

    private val physicianFlow: StateFlow<UiState<PhysicianData?>> = _physicianState.asStateFlow()

    val physicianState: StateFlow<UiState<PhysicianData?>>
        get() = physicianFlow

    /**
     * Carries the outcome of the last post or delete: true on success, false on failure. The UI
     * can reset it to null through setSaveResult.
     */
    private val _saveResult = MutableLiveData<Boolean?>()

    val saveResult: LiveData<Boolean?>
        get() = _saveResult

    /**
     * Keyed by entry id, with the entry text and its selected flag as the value.
     * buildHeartHealthItems replaces the whole map each time it runs.
     */
    var selectedEntries = HashMap<String, Pair<String, Boolean>>()
        private set
    private var isEditing = false
    /**
     * Set to true only after a status refresh returns a non-empty body, and to false for any other
     * outcome.
     */
    val progressUpdated = MutableLiveData<Boolean?>()
    private var showProgress = false
    /**
     * Only buildHeartHealthItems assigns this flag, clearing it at the start of each run.
     */
    private var restrictEntrySelected = false

    val isEditingFlag: Boolean
        get() = isEditing

    val isShowProgress: Boolean
        get() = showProgress

    val isRestrictEntrySelected: Boolean
        get() = restrictEntrySelected

    /**
     * Gives the denominator of the progress labels: 3 when the profile includes the physician
     * step, otherwise 2.
     */
    private val totalSteps: Int
        get() = if (UserProfile.load().hasPhysicianStep) 3 else 2

    /**
     * A profile with the physician step gets the full header even if it is also heart-health-only.
     */
    val headerTitle: String
        get() = if (UserProfile.load().hasPhysicianStep) AliveECGApp.getAppContext()!!.getString(R.string.headerFull) else if (UserProfile.load().isHeartHealthOnly) AliveECGApp.getAppContext()!!.getString(
            R.string.headerHeartHealth
        ) else AliveECGApp.getAppContext()!!.getString(
            R.string.headerGoals
        )

    /**
     * Creates one GoalData per key of the map, using the pair's text and selected flag, the
     * current UTC date and the device zone's offset. The output order follows HashMap iteration,
     * not insertion. A key whose value is null yields an empty text and false.
     */
    private fun buildGoalData(goalDataSelection: HashMap<String, Pair<String, Boolean>>): ArrayList<GoalData> {
        val date = DateTimeUtil.toUtc(DateTime.now())
        val timezone = DateTimeZone.getDefault()
        // getOffset returns milliseconds, and dividing by 1000 gives seconds; for example, a
        // UTC+5:30 zone gives 19800000 / 1000 = 19800.
        val offset = timezone.getOffset(date.millis) / 1000

        val data = ArrayList<GoalData>()
        for (goalDataRequestId in goalDataSelection.keys) {
            val goalDataRequest = goalDataSelection[goalDataRequestId]?.first ?: ""
            val isSelected = goalDataSelection[goalDataRequestId]?.second ?: false

            val currentGoalData = GoalData(
                goalDataRequest,
                goalDataRequestId,
                isSelected,
                DateTimeUtil.getDateForUTC(Calendar.getInstance()),
                offset
            )
            data.add(currentGoalData)
        }

        return data
    }

    fun setSaveResult(value: Boolean?) {
        _saveResult.value = value
    }

    /**
     * Runs in a fresh IO scope rather than viewModelScope, so the request is not cancelled when
     * the ViewModel is cleared. The result is published with postValue because this code runs off
     * the main thread.
     */
    fun refreshKardiaStatus() {
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            try {
                val response = ApiClient.getService().getKardiaStatus().execute()
                if (response.isSuccessful) {
                    val status = response.body()
                    // A successful response with a null or empty body is reported the same way as
                    // a failed one.
                    if (!status.isNullOrEmpty()) {
                        Logger2.info("refreshStatus success: $status")
                        AliveECGApp.getInstance().applyUserProfile(status, true, true)
                        progressUpdated.postValue(true)
                    } else {
                        progressUpdated.postValue(false)
                    }
                } else {
                    progressUpdated.postValue(false)
                }
            } catch (e: Throwable) {
                Logger2.error(e, "refreshStatus exception")
                progressUpdated.postValue(false)
            }
        }
    }

    /**
     * Changes the entry objects inside the current LiveData value without posting a new value, so
     * observers are not notified. Reset entries keep their selection.
     */
    fun clearHeartHealthSelections() {
        val currentData = questionnaireData.value
        val heartHealthDetails = currentData?.data?.heartHealth?.heartHealthData

        heartHealthDetails?.forEach { forEachHealthData ->
            forEachHealthData.entries.forEach { entries ->
                if (!entries.isResetEntry)
                    entries.selected = false
            }
        }

    }

    fun setEditing(isEditing: Boolean) {
        this.isEditing = isEditing
    }

    fun setShowProgress(isShow: Boolean) {
        this.showProgress = isShow
    }

    /**
     * Copies the selected flag onto every entry with the same id, across all categories. It
     * changes the data in place without notifying observers, and does nothing when no data is
     * loaded.
     */
    fun updateEntrySelection(entry: Entry) {
        val currentQuestionnaireData = questionnaireData.value
        val heartHealthDetails = currentQuestionnaireData?.data?.heartHealth?.heartHealthData
        heartHealthDetails?.forEach { forEachHealthData ->
            forEachHealthData.entries.forEach { entries ->
                if (entries.id == entry.id)
                    entries.selected = entry.selected
            }
        }

        Logger2.debug("aaaa ViewModel %s", heartHealthDetails)
        Logger2.debug("aaaa ViewModel %s", heartHealthDetails.toString())


    }


    /**
     * Builds a progress record stamped with one UTC timestamp for creation, update and
     * last-viewed. lastUpdated is set only when isUpdated is true. The record is saved through the
     * repository on the Rx io scheduler, and any failure is only logged.
     */
    fun updateProgress(isUpdated: Boolean) {
        kotlinx.coroutines.CoroutineScope(Dispatchers.IO).launch {
            try {
                val healthDetailsEntity = HealthDetailsProgressEntity()
                val medicalConditions = MedicalConditions()
                val dateTime = DateTimeUtil.format(DateTimeUtil.toUtc(DateTime.now()))
                if (isUpdated)
                    medicalConditions.lastUpdated = dateTime
                medicalConditions.lastViewed = dateTime

                healthDetailsEntity.medicalConditions = medicalConditions
                healthDetailsEntity.createdAt = dateTime
                healthDetailsEntity.updateAt = dateTime
                healthDetailsEntity.dirty = true

                HealthProgressRepository.instance
                    .saveProgress(healthDetailsEntity)
                    .subscribeOn(Schedulers.io())
                    .doOnError { throwable ->
                        Logger2.error(
                            throwable,
                            "Error in updateProgress db "
                        )
                    }
                    .subscribe({ healthDetailsProgressEntity ->
                        logUpdatedEntity(healthDetailsProgressEntity)
                    }) { throwable ->
                        Logger2.error(
                            throwable,
                            "Error in updateProgress db"
                        )
                    }
            } catch (e: Exception) {
                Logger2.error(
                    e,
                    "Error in updateProgress"
                )
            }
        }

    }

    private fun logUpdatedEntity(healthDetailsEntity: HealthDetailsProgressEntity) {
        Logger2.info("Data in updateProgress from db %s", healthDetailsEntity)
    }

    /**
     * A physician without an id is reported as deleted successfully without sending a request.
     */
    fun deletePhysicianData(physicianData: PhysicianData) {
        if (physicianData.id == null) {
            _saveResult.postValue(true)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.getService().deletePhysician(physicianData.id).execute()
                _saveResult.postValue(response.isSuccessful)
            } catch (e: Exception) {
                Logger2.info("Error deleting physician data: ${e.message}")
                _saveResult.postValue(false)
            }
        }
    }

    /**
     * Navigates only after a successful response. A failure or exception posts null and leaves the
     * navigation state unchanged.
     */
    fun fetchHealthData(destination: NavDestination) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.getService().getHealthData().execute()
                if (response.isSuccessful) {
                    _questionnaireData.postValue(response.body())
                    navigateTo(destination)
                } else
                    _questionnaireData.postValue(null)
            } catch (e: Exception) {
                Logger2.info("Error fetching health data: ${e.message}")
                _questionnaireData.postValue(null)

            }
        }
    }

    /**
     * StateFlow can be assigned from the IO thread, so no main-thread post is needed here.
     */
    fun fetchPhysicianData() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _physicianState.value = UiState.Loading
                val response = ApiClient.getService().getPhysicians().execute()
                if (response.isSuccessful) {
                    // Picks the first physician whose providerTypeKey is "primarycare". Success
                    // carries null when there is no match or the body is null.
                    val physicianData = response.body()?.find { it.providerTypeKey == "primarycare" }
                    _physicianState.value = UiState.Success(physicianData)
                } else {
                    _physicianState.value = UiState.Error(Exception("Error fetching physician data"))
                }
            } catch (e: Exception) {
                Logger2.info("Error fetching health data: ${e.message}")
                _physicianState.value = UiState.Error(e)
            }
        }
    }

    /**
     * Returns the flat row list and a map from category id to selected entry ids. It also rebuilds
     * selectedEntries with every entry, selected or not. The !! operators throw
     * NullPointerException if the questionnaire data or its heart-health list has not been loaded
     * yet.
     */
    fun buildHeartHealthItems(): Pair<ArrayList<HashMap<String, HashMap<String, Any>>>, HashMap<String, ArrayList<String>>> {
        val currentQuestionnaireDataHeart = questionnaireData.value
        val heartHealthData = currentQuestionnaireDataHeart?.data!!.heartHealth?.heartHealthData


        val expandableListItems = ArrayList<HashMap<String, HashMap<String, Any>>>()
        val headerPositionMap: HashMap<String, ArrayList<String>> =
            HashMap() // save the id of each category
        val selectedEntriesMap: HashMap<String, Pair<String, Boolean>> = HashMap()
        restrictEntrySelected = false

        for (heartHealthDatum in heartHealthData!!) {
            val headerItem = HashMap<String, HashMap<String, Any>>()
            val headerValue: HashMap<String, Any> = HashMap()
            headerValue["categoryLabel"] = heartHealthDatum.categoryLabel
            headerValue["categoryId"] = heartHealthDatum.categoryId
            headerItem["header"] = headerValue // Put the header key

            // Each row is a single-key map: "header" holds the label and id, and "child" holds the
            // Entry and its category id.
            expandableListItems.add(headerItem)
            val childIdForEachHeader = ArrayList<String>()


            for (entries in heartHealthDatum.entries) {
                // A reset entry removes the previously added item
                if(entries.isResetEntry)
                    // For a category with entries [x, r], where r is a reset entry, the rows go
                    // from header, x to header, r. If the reset entry comes first in its category,
                    // the row removed is that category's header.
                    expandableListItems.removeAt(expandableListItems.size - 1)
                val childItem: HashMap<String, HashMap<String, Any>> = HashMap()

                val childValue = HashMap<String, Any>()
                childValue["entryKey"] = entries
                childValue["headerKey"] = heartHealthDatum.categoryId // Put the header key
                childItem["child"] = childValue
                expandableListItems.add(childItem)

                // Only selected ids go into the per-category list, while selectedEntriesMap
                // records every entry. A selected reset entry also raises restrictEntrySelected.
                if (entries.selected) {
                    if(entries.isResetEntry)
                        restrictEntrySelected = true
                    childIdForEachHeader.add(entries.id)
                    selectedEntriesMap[entries.id] = Pair(entries.text, true)
                } else {
                    selectedEntriesMap[entries.id] = Pair(entries.text, false)
                }
            }
            headerPositionMap[heartHealthDatum.categoryId] = childIdForEachHeader

        }

        Logger2.debug("is restrict entry selected: $restrictEntrySelected")
        selectedEntries = selectedEntriesMap
        return Pair(expandableListItems, headerPositionMap)
    }


    /**
     * Returns an empty string when progress is hidden. Otherwise, for example, HEALTH with the
     * physician step gives " (2/3)".
     */
    fun getProgressLabel(questionnaireType: QuestionnaireType): String {
        if (!showProgress)
            return ""
        val label: String = when (questionnaireType) {
            QuestionnaireType.GOALS -> " (1/$totalSteps)"

            QuestionnaireType.HEALTH -> " (2/$totalSteps)"

            QuestionnaireType.PHYSICIAN -> " (3/$totalSteps)"

        }
        return label
    }

    /**
     * StateFlow ignores a value equal to the current one, so clearNavigation must run between two
     * navigations to the same destination for the second to be emitted.
     */
    fun navigateTo(destination: NavDestination) {
        navDestinationState.value = destination
    }

    fun clearNavigation() {
        navDestinationState.value = null
    }

    /**
     * saveResult gets the HTTP success flag; an exception is logged and reported as false.
     */
    fun postHeartGoalQuestions(goalDataRequestIds: HashMap<String, Pair<String, Boolean>>) {

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.getService()
                    .postGoals(buildGoalData(goalDataRequestIds), UserProfile.load().publicId)
                    .execute()
                _saveResult.postValue(response.isSuccessful)
            } catch (e: Exception) {
                Logger2.info("Error posting goal questions: ${e.message}")
                _saveResult.postValue(false)

            }
        }
    }

    /**
     * updateProgress starts its own coroutine and returns at once, so this catch only covers the
     * launch and saveResult is posted before the local save finishes. Errors during the save are
     * logged inside updateProgress.
     */
    fun postHeartHealthQuestions(heartHealthRequestIds: HashMap<String, Pair<String, Boolean>>) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.getService()
                    .postHeartHealth(buildGoalData(heartHealthRequestIds), UserProfile.load().publicId)
                    .execute()
                if (response.isSuccessful) {
                    try {
                        updateProgress(isUpdated = true)
                    } catch (e: Exception) {
                        Logger2.error(
                            e,
                            "Error updating health details progress after posting heart health questions",
                        )
                    }
                }
                _saveResult.postValue(response.isSuccessful)
            } catch (e: Exception) {
                Logger2.info("Error posting health questions: ${e.message}")
                _saveResult.postValue(false)

            }
        }
    }

    /**
     * A physician with no id and a blank or missing name is reported as saved without sending a
     * request. Otherwise the physician is sent as a one-element list.
     */
    fun postPhysicianDetails(physicianData: PhysicianData) {
        if (physicianData.id == null  && physicianData.providerName.isNullOrBlank()) {
            _saveResult.postValue(true)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.getService()
                    .postPhysician(listOf(physicianData), UserProfile.load().publicId).execute()
                _saveResult.postValue(response.isSuccessful)
            } catch (e: Exception) {
                Logger2.info("Error posting physician data: ${e.message}")
                _saveResult.postValue(false)

            }
        }
    }
}
