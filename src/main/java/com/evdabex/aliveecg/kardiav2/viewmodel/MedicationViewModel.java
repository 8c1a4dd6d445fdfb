/*
 * Shares medication editing state between screens. Edit mode and the DrugLog being edited live in
 * the SavedStateHandle, so they are restored with the saved state. The navigation host views are
 * plain fields held only for this instance. Save completion is posted to a LiveData so that any
 * thread can report it.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import android.view.View;

import androidx.annotation.Keep;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.kardiav2.model.diary.MedicationDiaryItem;
import com.evdabex.data.models.DrugLog;

import org.joda.time.DateTime;

@Keep
public class MedicationViewModel extends ViewModel {

    public static final String IS_EDIT_MODE = "is_edit_mode";
    public static final String MEDICATION_TO_EDIT = "medication_to_edit";
    private static final String SELECTED_DATE = "SELECTED_DATE";

    private final SavedStateHandle savedStateHandle;

    private final MutableLiveData<Boolean> isSaveComplete = new MutableLiveData<>();
    public MutableLiveData<DateTime> selectedDate = new MutableLiveData<>();
    private View medicationNavHost;
    private View medicationNavHostBackground;

    public MedicationViewModel(SavedStateHandle handle) {
        savedStateHandle = handle;
    }

    public boolean getIsEditMode() {
        // Reports false until setEditMode has stored a value.
        if (savedStateHandle.contains(IS_EDIT_MODE)) {
            return (Boolean) savedStateHandle.get(IS_EDIT_MODE);
        }
        return false;
    }

    public DrugLog getMedication() {
        // Null when no medication has been stored.
        return savedStateHandle.get(MEDICATION_TO_EDIT);
    }

    public View getMedicationNavHost() {
        return medicationNavHost;
    }

    public View getMedicationNavHostBackground() {
        return medicationNavHostBackground;
    }

    public LiveData<Boolean> isSaveComplete() {
        return isSaveComplete;
    }

    public void setEditMode(boolean isEdit) {
        savedStateHandle.set(IS_EDIT_MODE, isEdit);
    }

    public void setMedication(MedicationDiaryItem medication) {
        // Stores the DrugLog taken from the diary item, not the item itself, so getMedication
        // returns that DrugLog.
        savedStateHandle.set(MEDICATION_TO_EDIT, medication.getMedication());
    }

    public void setMedicationNavHost(View medicationNavHost) {
        this.medicationNavHost = medicationNavHost;
    }

    public void setMedicationNavHostBackground(View medicationNavHostBackground) {
        this.medicationNavHostBackground = medicationNavHostBackground;
    }

    public void setSaveComplete(Boolean complete) {
        // postValue lets a background save report completion; if several values are posted before
        // the main thread runs, observers may see only the last one.
        this.isSaveComplete.postValue(complete);
    }

}
