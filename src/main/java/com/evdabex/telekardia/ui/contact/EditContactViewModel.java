/*
 * Loads and saves the user's phone number for the edit-contact screen and exposes the results as
 * LiveData streams. loadPhone prefers the number cached in AppointmentManager and only fetches the
 * profile from the server when that cache is null or blank; a fetched number is written back to
 * the cache. savePhone changes the session's profile object in place and sends it as a profile
 * update. It posts the result's success flag to isSaving and any failure to apiError. Every result
 * is delivered with postValue, so the network callbacks may run on any thread.
 */
package com.evdabex.telekardia.ui.contact;

import app.attrs.SessionInfo;

import app.appointment.api.ProfileRepository;
import app.appointment.api.ServiceAccessor;

import app.api.DefaultResultCallback;
import app.api.UserProfileApi;
import app.api.UserProfileCallback;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import logging.Logger2;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.UserProfileInfo;
import app.util2.SingleLiveEvent;

public class EditContactViewModel extends ViewModel {
    private MutableLiveData<Boolean> isSaving;
    private MutableLiveData<String> phoneNumber;
    private SingleLiveEvent<Throwable> apiError;
    private SingleLiveEvent<Throwable> loadError;
    private MutableLiveData<Boolean> isLoading;

    public EditContactViewModel() {
        isSaving = new MutableLiveData<>();
        apiError = new SingleLiveEvent<>();
        // phoneNumber is declared as MutableLiveData but holds a SingleLiveEvent, as do loadError and
        // isLoading. isSaving is a plain MutableLiveData.
        phoneNumber = new SingleLiveEvent<>();
        loadError = new SingleLiveEvent<>();
        isLoading = new SingleLiveEvent<>();
    }

    private void fetchPhoneFromServer() {
        SessionInfo session = AppointmentManager.getInstance().getSession();

        UserProfileApi service = new ServiceAccessor(session).getProfileService();

        ProfileRepository repo = new ProfileRepository(service);

        // Set before the request and cleared in both callbacks.
        isLoading.postValue(true);

        repo.fetchUserProfile(session.getAccessToken(), new UserProfileCallback() {
            @Override
            public void onUserProfile(UserProfileInfo userInfo) {
                isLoading.postValue(false);
                String userPhone = userInfo.getPhone();
                // Caching the fetched number lets later loadPhone calls skip the network.
                AppointmentManager.getInstance().setPhoneNumber(userPhone);
                phoneNumber.postValue(userPhone);
            }

            @Override
            public void onError(Throwable t) {
                isLoading.postValue(false);
                // An empty string is posted so the screen still receives a value and dismisses its
                // progress dialog; the error itself is posted separately.
                phoneNumber.postValue("");
                loadError.postValue(t);
            }
        });

    }

    // Uses the cached phone number when present, otherwise fetches the user profile
    public void loadPhone() {
        String phone = AppointmentManager.getInstance().getPhone();
        // A whitespace-only cached value counts as missing and triggers a fetch.
        if (phone == null || phone.trim().isEmpty()) {
            fetchPhoneFromServer();
        } else {
            phoneNumber.postValue(phone);
        }
    }

    public SingleLiveEvent<Throwable> getLoadError() {
        return loadError;
    }

    public SingleLiveEvent<Throwable> getApiError() {
        return apiError;
    }

    public LiveData<Boolean> getSavingState() {
        return isSaving;
    }

    public MutableLiveData<String> getPhoneNumber() {
        return phoneNumber;
    }

    public void savePhone(final String newPhone) {
        SessionInfo session = AppointmentManager.getInstance().getSession();
        UserProfileInfo userProfile = session.getUserProfile();
        // The session's profile is changed before the request, so it keeps the new number whether
        // the update succeeds or fails.
        userProfile.setPhone(newPhone);
        Logger2.forTag("EDIT_CONTACT").log("EditContact - api%s", userProfile);
        UserProfileApi api = new ServiceAccessor(session).getProfileService();
        ProfileRepository repo = new ProfileRepository(api);
        repo.updateUserProfile(userProfile, new DefaultResultCallback() {
            @Override
            public void onDefaultResult(TeleKardiaApiDefaultResultInfo result) {
                Logger2.forTag("EDIT_CONTACT").log("EditContact - apiresponse%s", result.getSuccess());
                Boolean success = result.getSuccess();
                // The Boolean from getSuccess is posted unchanged, and the fragment's observer
                // acts on it.
                isSaving.postValue(success);
            }

            @Override
            public void onError(Throwable t) {
                Logger2.forTag("EDIT_CONTACT").log("EditContact - apiresponse%s", t.getMessage());
                // On failure both streams are posted, so the fragment shows the error dialog and
                // the failure snackbar.
                apiError.postValue(t);
                isSaving.postValue(false);
            }
        });

    }
}
