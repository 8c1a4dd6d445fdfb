/*
 * Shares note editing state between screens. Edit mode, the Notes being edited and the selected
 * date are kept in the SavedStateHandle under the keys declared here, so they are restored with
 * the saved state. The navigation host views are plain fields kept for this instance only.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import android.view.View;

import androidx.annotation.Keep;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.kardiav2.model.diary.NotesDiaryItem;
import com.evdabex.data.models.Notes;

import org.joda.time.DateTime;

@Keep
public class NotesViewModel extends ViewModel {

    public static final String IS_EDIT_MODE = "is_edit_mode";
    public static final String NOTES_TO_EDIT = "notes_to_edit";
    private static final String SELECTED_DATE = "SELECTED_DATE";

    private final SavedStateHandle savedStateHandle;

    private View notesNavHost;
    private View notesNavHostBackground;

    public NotesViewModel(SavedStateHandle handle) {
        savedStateHandle = handle;
    }

    public boolean getIsEditMode() {
        // False until setEditMode has stored a value.
        if (savedStateHandle.contains(IS_EDIT_MODE)) {
            return (Boolean) savedStateHandle.get(IS_EDIT_MODE);
        }
        return false;
    }

    public Notes getNotes() {
        return savedStateHandle.get(NOTES_TO_EDIT);
    }

    public View getNotesNavHost() {
        return notesNavHost;
    }

    public View getNotesNavHostBackground() {
        return notesNavHostBackground;
    }

    /**
     * Null until setSelectedDate has stored a date.
     */
    public DateTime getSelectedDate() { return savedStateHandle.get(SELECTED_DATE); }

    public void setEditMode(boolean isEdit) {
        savedStateHandle.set(IS_EDIT_MODE, isEdit);
    }

    public void setNotes(NotesDiaryItem notes) {
        // Only the Notes object inside the diary item is stored, and getNotes returns that object.
        savedStateHandle.set(NOTES_TO_EDIT, notes.getNotes());
    }

    public void setNotesNavHost(View notesNavHost) {
        this.notesNavHost = notesNavHost;
    }

    public void setNotesNavHostBackground(View notesNavHostBackground) {
        this.notesNavHostBackground = notesNavHostBackground;
    }

    public void setSelectedDate(DateTime dateTime) { savedStateHandle.set(SELECTED_DATE, dateTime); }
}
