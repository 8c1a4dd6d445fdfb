/*
 * Reads and writes the care-plan learn-more flag in app preferences: enableCarePlan sets it to
 * true, and isCarePlanEnabled reads it back through the application context on each call.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;

public class CarePlanViewModel extends ViewModel {
    public MutableLiveData<Boolean> carePlanEnabled = new MutableLiveData<>();

    public void enableCarePlan() {
        AppPreferencesActivity.setCarePlanLearnMoreState(AliveECGApp.getAppContext(), true);
    }

    public boolean isCarePlanEnabled() {
        return AppPreferencesActivity.isCarePlanLearnMore(AliveECGApp.getAppContext());
    }
}
