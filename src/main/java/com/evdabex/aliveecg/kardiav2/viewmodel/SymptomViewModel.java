/*
 * Keeps the symptom screen's state. The edit flag, selected date and symptoms being edited are
 * stored in the SavedStateHandle under fixed keys, and each getter reads back what its setter
 * stored. The two host views are plain fields and are not part of the saved state.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import android.view.View;

import androidx.annotation.Keep;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.kardiav2.model.diary.SymptonDiaryItem;
import com.evdabex.data.models.Symptoms;

import org.joda.time.DateTime;

@Keep
public class SymptomViewModel extends ViewModel {
    public static final String SYMPTOMS_TO_EDIT = "symptoms_to_edit";
    public static final String IS_EDIT_MODE = "is_edit_mode";
    private static final String SELECTED_DATE = "SELECTED_DATE";

    private final SavedStateHandle savedStateHandle;

    /**
     * Held directly in the ViewModel rather than in saved state, so they are not restored with the
     * handle's values.
     */
    private View symptomNavHost;
    private View symptomNavHostBackground;

    public SymptomViewModel(SavedStateHandle savedStateHandle) {
        this.savedStateHandle = savedStateHandle;
    }

    /**
     * Defaults to false when no flag has been stored under IS_EDIT_MODE.
     */
    public boolean getIsEditMode() {
        if (savedStateHandle.contains(IS_EDIT_MODE)) {
            return (Boolean) savedStateHandle.get(IS_EDIT_MODE);
        }
        return false;
    }

    /**
     * Null until setSelectedDate has stored a date.
     */
    public DateTime getSelectedDate() {
        return savedStateHandle.get(SELECTED_DATE);
    }

    public View getSymptomNavHost() {
        return symptomNavHost;
    }

    public View getSymptomNavHostBackground() {
        return symptomNavHostBackground;
    }

    /**
     * Returns what setSymptomsToEdit stored, or null if nothing is under the key.
     */
    public Symptoms getSymptoms() {
        return savedStateHandle.get(SYMPTOMS_TO_EDIT);
    }

    public void setEditMode(boolean isEdit) {
        savedStateHandle.set(IS_EDIT_MODE, isEdit);
    }


    public void setSelectedDate(DateTime selectedDate) {
        savedStateHandle.set(SELECTED_DATE, selectedDate);
    }

    public void setSymptomNavHost(View symptomNavHost) {
        this.symptomNavHost = symptomNavHost;
    }

    public void setSymptomNavHostBackground(View symptomNavHostBackground) {
        this.symptomNavHostBackground = symptomNavHostBackground;
    }

    /**
     * Stores only the diary item's Symptoms, not the item itself; getSymptoms returns that value.
     */
    public void setSymptomsToEdit(SymptonDiaryItem diary) {
        savedStateHandle.set(SYMPTOMS_TO_EDIT, diary.getSymptoms());
    }
}
