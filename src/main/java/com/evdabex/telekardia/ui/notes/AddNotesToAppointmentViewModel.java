/*
 * Sends appointment notes to the server and reports the outcome through LiveData events, and also
 * saves notes to a local repository on request. saveNotes builds a callback for the API client. A
 * successful response sets the success event and the result event. A rejected response is turned
 * into an ApiErrorException on the error event and sets success to false. A transport failure sets
 * success to false and posts the error. The session is taken from the AppointmentManager singleton
 * when the view model is created, and again for the user id on each save.
 */
package com.evdabex.telekardia.ui.notes;

import repository.NotesRepository;

import app.api.ReleaseCallback;

import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;

import logging.Logger2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.entity.AppointmentNotesModel;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import app.util2.SingleLiveEvent;

public class AddNotesToAppointmentViewModel extends AndroidViewModel {

    /**
     * Declared as MutableLiveData but built as a SingleLiveEvent in the constructor.
     */
    private MutableLiveData<Boolean> successResult;
    private MutableLiveData<String>  messageResult;
    private SingleLiveEvent<Boolean> busyState;
    private SingleLiveEvent<TeleKardiaApiDefaultResultInfo> resultEvent;
    private SingleLiveEvent<Throwable> errorEvent;

    private ServiceAccessor apiClient;
    private NotesRepository repository;

    public AddNotesToAppointmentViewModel(Application application) {
        super(application);
        successResult = new SingleLiveEvent<>();
        busyState = new SingleLiveEvent<>();
        messageResult = new MutableLiveData<>();
        errorEvent = new SingleLiveEvent<>();
        resultEvent = new SingleLiveEvent<>();
        repository = new NotesRepository(application);
        // The service accessor is bound to the session current at construction time.
        apiClient = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    public void saveNotes (String appointmentId, String notes) {

        ReleaseCallback releaseCallback = new ReleaseCallback() {
            @Override
            public void onReleaseResult(TeleKardiaApiDefaultResultInfo result) {
                // Assumes a non-null result; a null result would throw here.
                if(result.getSuccess()) {
                    Logger2.forTag("ADD_NOTES").debug("%s", result.getSuccess());
                    // Success is set before the result event, so success observers run first.
                    successResult.setValue(result.getSuccess());
                    resultEvent.setValue(result);
                }
                else {
                    // The response code is wrapped so the UI can treat a rejected request like any
                    // other Throwable.
                    ApiErrorException e = new ApiErrorException(result.getCode());
                    errorEvent.setValue(e);
                    successResult.setValue(Boolean.FALSE);
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger2.forTag("ADD_NOTES").error("Response failed%s", error.getLocalizedMessage());
                // Success false is dispatched at once, while postValue delivers the error on a
                // later main-thread pass. Observers therefore see the failure before the error.
                successResult.setValue(Boolean.FALSE);
                errorEvent.postValue(error);
            }

        };
        // The user id is read from the session at call time, not from the accessor created in the
        // constructor.
        new AppointmentApiClient(apiClient.getConsultService()).updateNotes(AppointmentManager.getInstance().getSession().getUserId(), appointmentId, notes, releaseCallback);

    }


    public void saveLocally(AppointmentNotesModel model)
    {
        // Called by the fragment only after the server reported success.
        repository.save(model);
    }

    public SingleLiveEvent<TeleKardiaApiDefaultResultInfo> getResult() {
        return resultEvent;
    }

    /**
     * Exposed as read-only LiveData so only this class can set the value.
     */
    public LiveData<Boolean> getSuccess() {
        return successResult;
    }

    public SingleLiveEvent<Throwable> getError() { return errorEvent; }

}
