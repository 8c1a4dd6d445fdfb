/*
 * Syncs the remote stethio configuration into local storage. It exposes the user's stethio feature
 * flag as LiveData and turns the stored screen order into UI models on a StateFlow. Fetching
 * writes to the repository, and getSupportedScreens reads back from it. Nothing here makes the
 * read wait for the write, so the screen list reflects whatever is stored when it runs.
 */
package com.evdabex.aliveecg.stethio.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.stethio.model.DeviceConfig
import com.evdabex.aliveecg.stethio.model.domain.ScreenWithOrderUiModel
import com.evdabex.aliveecg.stethio.model.domain.SupportedScreens
import com.evdabex.aliveecg.stethio.repository.StethConfigRepository
import logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StethConfigViewModel(
    private val repository: StethConfigRepository
) : ViewModel() {
    /**
     * Holds no value until getStethIOFeatureEnabled completes.
     */
    private val _isStethIOFeatureEnabled = MutableLiveData<Boolean>()
    /**
     * Starts empty. Entries are null for recording types that SupportedScreens does not recognize.
     */
    private val _supportedScreenWithOrderList =
        MutableStateFlow<List<ScreenWithOrderUiModel?>>(emptyList())
    fun fetchStethConfigAndUpdateDb() {
        // This scope is not tied to the ViewModel, so the blocking call and the write continue
        // after the ViewModel is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = repository.getStethConfig().execute()
                if (response.isSuccessful) {
                    response.body()?.let {
                        // A null body or missing stethio section writes nothing and logs nothing.
                        it.stethio?.let { stethioConfig ->
                            val deviceConfig = DeviceConfig(
                                deviceName = "stethio",
                                clinicianReviewCompletionTimeInHour = stethioConfig.clinicianReviewCompletionTimeInHour,
                                supportedScreenWithOrder = stethioConfig.supportedScreenWithOrder
                            )
                            repository.upsertStethConfig(deviceConfig)
                        }
                    }
                } else {
                    // Failures are only logged. The caller gets no result or error signal.
                    Logger2.error("Error while fetching stethio config - $response")
                }
            } catch (e: Exception) {
                Logger2.error(e, "Exception while fetching stethio config")
            }
        }
    }

    fun getStethIOFeatureEnabled() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, which allows setting the LiveData value
            // directly.
            val isEnabled = UserProfile.load().stethFeatureEnabled
            _isStethIOFeatureEnabled.value = isEnabled
        }
    }

    fun isStethIOFeatureEnabled(): LiveData<Boolean> = _isStethIOFeatureEnabled

    fun getSupportedScreenWithOrderList() = _supportedScreenWithOrderList.asStateFlow()

    fun getSupportedScreens() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val configEntity = repository.getStethIOConfigEntity()
                // With no stored entity or no screen list, the flow keeps its previous value.
                val supportedScreenWithOrder = configEntity?.supportedScreenWithOrder ?: return@launch
                // Counts only recognized types, so the total excludes unknown ones.
                val supportedScreenSize =
                    supportedScreenWithOrder.mapNotNull { SupportedScreens.getSupportedScreen(it.recordingType) }.size
                // Positions come from the raw index. For example, types [A, unknown, B] give
                // [model(1, 2, A), null, model(3, 2, B)], so numbering skips the unknown entry
                // while the total is 2.
                val supportedScreenUiModelList =
                    supportedScreenWithOrder.mapIndexed { index, screenWithOrder ->
                        val supportedScreen =
                            SupportedScreens.getSupportedScreen(screenWithOrder.recordingType)
                        supportedScreen?.let {
                            ScreenWithOrderUiModel(
                                index + 1,
                                supportedScreenSize,
                                it,
                                screenWithOrder
                            )
                        }
                    }.toList()
                // Replaces the whole list.
                _supportedScreenWithOrderList.update { supportedScreenUiModelList }
            } catch (e: Exception) {
                // Read errors are logged at debug level and the flow keeps its previous value.
                Logger2.debug("Error in getting supportedScreens from DB " + e)
            }
        }
    }
}
