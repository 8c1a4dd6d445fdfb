/*
 * Fetches the cardiologist overread type from an OverreadRepository on a dispatcher taken from a
 * DispatcherProvider.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.ViewModel
import analytics.DefaultDispatcherProvider
import analytics.DispatcherProvider
import app.repository.OverreadRepository
import com.evdabex.data.models.OverreadType
import kotlinx.coroutines.withContext

/**
 * Both parameters have defaults, so it can be built without arguments or with another provider and
 * repository.
 */
class WhatsNewClinicianReviewViewModel(
    private val dispatcher: DispatcherProvider = DefaultDispatcherProvider(),
    val repository: OverreadRepository = OverreadRepository()
) : ViewModel() {

    suspend fun fetchOverreadType(): OverreadType? = withContext(dispatcher.getDispatcher()) {
        repository.findCardiologistType()
    }

}
