/*
 * Keeps the state of a screen for adding or editing an activity. The activity being edited, the
 * edit flag and the selected date live in the SavedStateHandle under string keys, so they are
 * restored with the handle's saved state. The nav host view and its background are kept only in
 * plain fields. Callers store the edit target and mode before the screen reads them back.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import android.view.View;

import androidx.annotation.Keep;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.kardiav2.model.diary.ActivityDiaryItem;
import com.evdabex.data.models.ActivityEvent;

import org.joda.time.DateTime;

@Keep
public class ActivityViewModel extends ViewModel {
    public static final String ACTIVITY_TO_EDIT = "activity_to_edit";
    public static final String IS_EDIT_MODE = "is_edit_mode";
    /**
     * Unlike the two public keys, this one is used only through setSelectedDate and
     * getSelectedDate.
     */
    private static final String SELECTED_DATE = "SELECTED_DATE";

    /**
     * These are held directly rather than in saved state, so they are null until the setters run
     * and in any new instance.
     */
    private View activityNavHost;
    private View activityNavHostBackground;
    private final SavedStateHandle savedStateHandle;

    public ActivityViewModel(SavedStateHandle savedStateHandle) {
        this.savedStateHandle = savedStateHandle;
    }

    public ActivityEvent getActivity() {
        // Yields null when nothing has been stored under the key.
        return (ActivityEvent) savedStateHandle.get(ACTIVITY_TO_EDIT);
    }

    public View getActivityNavHost() {
        return activityNavHost;
    }

    public View getActivityNavHostBackground() {
        return activityNavHostBackground;
    }

    public boolean getIsEditMode() {
        // Checking the key first keeps a missing value from being unboxed into a
        // NullPointerException, so an unset flag reads as false.
        if (savedStateHandle.contains(IS_EDIT_MODE))
            return (Boolean) savedStateHandle.get(IS_EDIT_MODE);

        return false;
    }

    public DateTime getSelectedDate() {
        return (DateTime) savedStateHandle.get(SELECTED_DATE);
    }

    public void setActivityNavHost(View activityNavHost) {
        this.activityNavHost = activityNavHost;
    }

    public void setActivityNavHostBackground(View activityNavHostBackground) {
        this.activityNavHostBackground = activityNavHostBackground;
    }

    public void setActivityToEdit(ActivityDiaryItem activityDiaryItem) {
        // Only the diary item's ActivityEvent is stored, so getActivity returns that event rather
        // than the item.
        savedStateHandle.set(ACTIVITY_TO_EDIT, activityDiaryItem.getActivityEvent());
    }

    public void setEditMode(boolean isEdit) {
        savedStateHandle.set(IS_EDIT_MODE, isEdit);
    }

    public void setSelectedDate(DateTime date) {
        savedStateHandle.set(SELECTED_DATE, date);
    }
}
