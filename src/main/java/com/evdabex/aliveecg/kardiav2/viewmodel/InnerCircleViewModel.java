/*
 * Reads and sets the care inner circle learn-more flag stored through AppPreferencesActivity;
 * enableInnerCircle only ever stores true.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;

public class InnerCircleViewModel extends ViewModel {

    public void enableInnerCircle() {
        AppPreferencesActivity.setCareInnerCircleLearnMoreState(AliveECGApp.getAppContext(), true);
    }

    public boolean isInnerCircleEnabled() {
        return AppPreferencesActivity.isCareInnerCircleLearnMore(AliveECGApp.getAppContext());
    }

}
