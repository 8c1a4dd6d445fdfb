/*
 * Holds the state of one weight entry screen: lookup loads a WeightItem by its client UUID from
 * WeightRepository and publishes it through weightItems, isWeightChanged compares edited values
 * with the loaded item, and setSaveComplete reports save results through isSaveComplete. The
 * single live repository subscription is kept so that a new lookup or onCleared can dispose of it.
 */
package com.evdabex.aliveecg.kardiav2.viewholder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.data.models.WeightItem
import io.reactivex.disposables.Disposable
import logging.Logger2
import org.joda.time.DateTime
import app.repository.WeightRepository

class WeightViewModel : ViewModel() {
    var isEditMode = false

    private val weightItemLiveData = MutableLiveData<WeightItem>()
    val weightItems: LiveData<WeightItem>
        get() = weightItemLiveData

    /**
     * Set once when the view model is constructed, so it keeps that moment for the view model's
     * whole life.
     */
    private val selectedDate: DateTime = DateTime.now()
    private val saveComplete = MutableLiveData<Boolean>()
    val isSaveComplete: LiveData<Boolean>
        get() = saveComplete
    fun getSelectedDate(): DateTime {
        return selectedDate
    }

    private var subscription: Disposable? = null

    fun lookup(weightClientUuid: String) {
        Logger2.debug("lookup: looking up %s", weightClientUuid)
        // Disposing the earlier subscription first means only the most recent lookup can post an
        // item.
        if (subscription != null && !subscription!!.isDisposed) {
            subscription!!.dispose()
        }
        val weightRepository = WeightRepository.getInstance(AliveECGApp.getAppContext())
        val single = weightRepository.getById(weightClientUuid)
        subscription = single.subscribe(
            { weightItemLiveData.postValue(it) }
        ) { e -> Logger2.error(
            e,
            "Could not find Weight item with ID %s",
            weightClientUuid
        )
        }
    }

    fun isWeightChanged(
        weightItem: WeightItem,
        weight: Float,
        recordingDate: DateTime,
        notes: String
    ): Boolean {
        var isChanged = true
        // The weight and the date must both match exactly. A null stored note counts as a change,
        // even when the new notes are empty.
        if (weightItem.weightKg == weight && weightItem.dateTime == recordingDate) {
            val itemNotes = weightItem.notes
            if (itemNotes != null && itemNotes == notes) {
                isChanged = false
            }
        }
        return isChanged
    }

    fun setSaveComplete(saved: Boolean) {
        saveComplete.postValue(saved)
    }

    override fun onCleared() {
        subscription?.dispose()
        super.onCleared()
    }
}
