/*
 * Holds the user's mailing address and plan status as LiveData. Screens observe them through the
 * read-only getters and push new values through the setters, and each new value reaches every
 * active observer.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.PlanStatus;

public class AboutYouViewModel extends ViewModel {
    private final MutableLiveData<UserProfile.MailingAddress> mailingAddress;
    private final MutableLiveData<PlanStatus> planStatus;

    public AboutYouViewModel() {
        this.mailingAddress = new MutableLiveData<>();
        this.planStatus = new MutableLiveData<>();
    }

    public LiveData<UserProfile.MailingAddress> getMailingAddress() {
        return mailingAddress;
    }

    public LiveData<PlanStatus> getPlanStatus() {
        return planStatus;
    }

    /**
     * setValue must run on the main thread and notifies observers at once; null is accepted and
     * delivered as a null value.
     */
    public void setMailingAddress(UserProfile.MailingAddress mailingAddress) {
        this.mailingAddress.setValue(mailingAddress);
    }

    public void setPlanStatus(PlanStatus planStatus) {
        this.planStatus.setValue(planStatus);
    }
}
