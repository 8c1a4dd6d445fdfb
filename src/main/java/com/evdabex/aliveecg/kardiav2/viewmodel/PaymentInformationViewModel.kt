/*
 * Gives the payment information screen the cardiologist overread type from OverreadRepository and
 * a LiveData flag that shows or hides a dialog.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.OverreadRepository
import com.evdabex.data.models.OverreadType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaymentInformationViewModel : ViewModel() {

    private val repository = OverreadRepository()

    /**
     * Runs the repository lookup on the IO dispatcher and returns its possibly null result.
     */
    suspend fun fetchOverreadType(): OverreadType? = withContext(Dispatchers.IO) {
        repository.findCardiologistType()
    }

    private val dialogVisible = MutableLiveData<Boolean>()
    val dialogVisibility: LiveData<Boolean> = dialogVisible

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun showDialog() {
        dialogVisible.value = true
    }

    fun hideDialog() {
        dialogVisible.value = false
    }
}
