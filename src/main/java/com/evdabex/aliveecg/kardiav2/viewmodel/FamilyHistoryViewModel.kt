/*
 * Converts family disease history between the repository's response model and the row models a
 * screen shows, and publishes those rows through LiveData. Loading reads the cached history first
 * and, when the network is validated, refreshes it from the server on an IO coroutine and caches
 * the result. Saving writes the cache, raises a pending-sync flag and posts to the server, and
 * only a successful reply clears the flag. uiState carries the rows together with how the refresh
 * ended, while loading tracks the fetch.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.FamilyHistoryRepository
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.model.profile.MedicalConditionModel
import com.evdabex.aliveecg.kardiav2.model.profile.MedicalConditionUiModel
import com.evdabex.aliveecg.kardiav2.model.profile.SubMedicalConditionItemInputField
import com.evdabex.data.models.FamilyDiseaseHistory
import com.evdabex.data.models.FamilyDiseaseHistoryResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FamilyHistoryViewModel : ViewModel() {
    val uiState = MutableLiveData<UiState>()
    /**
     * Work launched here runs off the main thread, so every LiveData update made inside it goes
     * through postValue rather than setting value.
     */
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    val loading = MutableLiveData(false)
    val medicalConditions = MutableLiveData<MutableList<MedicalConditionUiModel>?>(mutableListOf())


    /**
     * Each row becomes one entry, in the same order. Typed family members are sent only for
     * selected rows. For example, a row unselected after "mother" was typed sends toggle false and
     * an empty familyMembers. A row whose subItem is not an input field, such as the "none" row
     * with a null subItem, also sends an empty string.
     */
    private fun buildHistoryResponse(medicationUiModelList: List<MedicalConditionUiModel>): FamilyDiseaseHistoryResponse {
        val familyDiseaseHistoryResponse = FamilyDiseaseHistoryResponse()
        val familyDiseaseHistoryList = mutableListOf<FamilyDiseaseHistory>()
        medicationUiModelList.forEach {
            val familyDiseaseHistory = FamilyDiseaseHistory()
            val isSelected = it.medicalConditionModel.isItemSelected
            val familyMembersInput = (it.subItem as? SubMedicalConditionItemInputField)?.inputText ?: ""
            familyDiseaseHistory.toggle = isSelected
            familyDiseaseHistory.familyMembers = if (isSelected) familyMembersInput else ""
            familyDiseaseHistory.name = it.medicalConditionModel.key
            familyDiseaseHistory.recordedAt = it.medicalConditionModel.recordedAt
            familyDiseaseHistory.recordedAtOffset = it.medicalConditionModel.recordedAtOffset
            familyDiseaseHistoryList.add(familyDiseaseHistory)
        }
        familyDiseaseHistoryResponse.diseasesList = familyDiseaseHistoryList
        return familyDiseaseHistoryResponse
    }

    /**
     * Works on a nullable receiver, so a null response or a null diseasesList yields an empty
     * list. Entries with a null or empty name are skipped. Header and hint are null when context
     * is null.
     */
    private fun FamilyDiseaseHistoryResponse?.toMedicalConditionUiModels(context: Context?): List<MedicalConditionUiModel> {
        val result = mutableListOf<MedicalConditionUiModel>()
        this?.diseasesList?.forEach { medicalCondition ->
            if(TextUtils.isEmpty(medicalCondition?.name)){
                return@forEach
            }
            val familyMembers = medicalCondition?.familyMembers ?: ""
            val toggle = medicalCondition?.toggle ?: false
            val header = context?.getString(StringResources.familyMembersInputHeader)
            val hintText = context?.getString(StringResources.familyMembersInputHint)
            // The match ignores case, so "None" and "NONE" both become a row with type "none", no
            // input field, a hidden checkbox and the add button off.
            if(medicalCondition?.name?.lowercase() ==  "none"){
                result.add(
                    MedicalConditionUiModel(
                        medicalConditionModel = MedicalConditionModel(
                            type = "none",
                            key = medicalCondition?.name,
                            displayText = medicalCondition?.displayName,
                            isItemSelected = toggle,
                            subItemSelectedByDefault = null,
                            subItemVisible = null,
                            recordedAt = medicalCondition?.recordedAt,
                            recordedAtOffset = medicalCondition?.recordedAtOffset
                        ),
                        subItem = null,
                        checkBoxVisible = false,
                        enableAddButton = false
                    )
                )
            } else {
                // Other conditions get an input field prefilled with the stored family members.
                // The add button is enabled only when that stored text is non-empty.
                result.add(
                    MedicalConditionUiModel(
                        medicalConditionModel = MedicalConditionModel(
                            type = null,
                            key = medicalCondition?.name,
                            displayText = medicalCondition?.displayName,
                            isItemSelected = toggle,
                            subItemSelectedByDefault = null,
                            subItemVisible = null,
                            recordedAt = medicalCondition?.recordedAt,
                            recordedAtOffset = medicalCondition?.recordedAtOffset
                        ),
                        subItem = SubMedicalConditionItemInputField(familyMembers, hintText, header),
                        checkBoxVisible = true,
                        enableAddButton = !TextUtils.isEmpty(medicalCondition?.familyMembers)
                    )
                )
            }
        }
        return result
    }

    /**
     * Cached rows are built synchronously before any network check, so they serve as the fallback
     * list for every outcome below.
     */
    fun loadHealthConditions(context: Context?) {
        val healthConditionUiModels =
            FamilyHistoryRepository.loadCachedHistory().toMedicalConditionUiModels(context)
        if (AliveECGApp.isNetworkValidated()) {
            scope.launch {
                // Cached rows are shown at once while the fetch runs.
                uiState.postValue(UiState.Success(healthConditionUiModels))
                loading.postValue(true)
                val familyDiseaseHistoryResponse =
                    FamilyHistoryRepository.fetchFamilyHistory()
                // A missing wrapper or response gives Error, and a non-successful reply gives
                // UnknownError. Both states carry the cached rows.
                if (familyDiseaseHistoryResponse?.response() != null) {
                    if (familyDiseaseHistoryResponse.response()?.isSuccessful == true) {
                        val familyDiseaseHistory = familyDiseaseHistoryResponse.response()?.body()
                        // The server body is cached before it is converted, so the next load
                        // starts from it even if this one is interrupted.
                        FamilyHistoryRepository.saveFamilyHistory(
                            familyDiseaseHistory
                        )
                        val familyHealthConditions =
                            familyDiseaseHistory.toMedicalConditionUiModels(context)
                        loading.postValue(false)
                        uiState.postValue(UiState.Success(familyHealthConditions))
                        // Returning here skips the trailing loading update, because the success
                        // path has already posted false.
                        return@launch
                    } else {
                        uiState.postValue(UiState.UnknownError(healthConditionUiModels))
                    }
                } else {
                    uiState.postValue(UiState.Error(healthConditionUiModels))
                }
                loading.postValue(false)
            }
        } else{
            // The offline path sets value directly, which requires this method to be called on the
            // main thread.
            uiState.value = UiState.Success(healthConditionUiModels)
        }
    }

    /**
     * The cache is updated before the network call, so the local copy reflects the edit even if
     * the post fails.
     */
    fun saveHealthConditions(medicationUiModelList: List<MedicalConditionUiModel>) {
        val familyDiseaseHistoryResponse = buildHistoryResponse(medicationUiModelList)
        FamilyHistoryRepository.saveFamilyHistory(familyDiseaseHistoryResponse)
        // The flag is raised before posting, so a failed or unfinished post leaves it true.
        AppPreferencesActivity.setSyncFamilyDiseaseHistory(true)
        scope.launch {
            val familyDiseaseHistoryResponse =
                FamilyHistoryRepository.postFamilyHistory(
                    familyDiseaseHistoryResponse
                )
            // Only a successful reply clears the flag. A null result or an error status leaves it
            // set.
            if(familyDiseaseHistoryResponse?.response()?.isSuccessful == true){
                AppPreferencesActivity.setSyncFamilyDiseaseHistory(false)
            }
        }
    }

    /**
     * Every state carries a row list, so the screen always has something to display whichever way
     * loading ends.
     */
    sealed class UiState {
        data class Success(val uiModels: List<MedicalConditionUiModel>) : UiState()
        data class Error(val uiModels: List<MedicalConditionUiModel>) : UiState()
        data class UnknownError(val uiModels: List<MedicalConditionUiModel>) : UiState()
    }
}
