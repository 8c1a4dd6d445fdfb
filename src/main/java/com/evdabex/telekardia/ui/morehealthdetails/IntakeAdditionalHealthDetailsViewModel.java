/*
 * Backs the additional health details screen by exposing the locally stored lifestyle details,
 * saving edits to them and submitting an updated intake form to the server. buildRequestJson
 * merges health and lifestyle details into an IntakeFormInfo and turns it into JSON with Gson.
 * submitForm wraps that JSON in an update request for the session user and given appointment. It
 * reports the outcome through updateSuccess, and reports failures also through errorLiveData.
 */
package com.evdabex.telekardia.ui.morehealthdetails;

import local.IntakeMoreHealthDetailsRepository;

import app.appointment.api.IntakeFormRepository;
import app.appointment.api.ServiceAccessor;

import app.api.IntakeFormApi;
import app.api.IntakeFormCallback;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.entity.IntakeHealthDetailsModel;
import com.evdabex.telekardia.models.entity.IntakeMoreHealthDetailsModel;
import com.evdabex.telekardia.models.network.IntakeFormInfo;
import com.evdabex.telekardia.models.network.IntakeFormLifeStyleInfo;
import com.evdabex.telekardia.models.network.IntakeFormResultInfo;
import com.evdabex.telekardia.models.network.UpdateIntakeFormRequest;
import app.util2.SingleLiveEvent;
import com.google.gson.Gson;

import logging.Logger2;

import java.util.ArrayList;

public class IntakeAdditionalHealthDetailsViewModel extends AndroidViewModel {

    private IntakeMoreHealthDetailsRepository repository;
    /**
     * Taken once from the repository in the constructor, so observers see whatever that repository
     * publishes.
     */
    private LiveData<IntakeMoreHealthDetailsModel> detailsLiveData;
    private MutableLiveData<Boolean> updateSuccess = new MutableLiveData<>();
    private SingleLiveEvent<Throwable> errorLiveData = new SingleLiveEvent<>();
    private ServiceAccessor formRepository;

    public IntakeAdditionalHealthDetailsViewModel(@NonNull Application application) {
        super(application);
        repository = new IntakeMoreHealthDetailsRepository(application);
        detailsLiveData = repository.getDetailsLiveData();
        formRepository = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    /**
     * Changes the given intakeFormInfo in place and then serializes it; any earlier lifestyle
     * history is replaced by a new list of five entries. Example: with only smoking checked,
     * smoking is sent as true and the other four as false.
     */
    public String buildRequestJson(IntakeFormInfo intakeFormInfo,
                                   IntakeHealthDetailsModel intakeHealthDetailsEntry,
                                   IntakeMoreHealthDetailsModel intakeMoreHealthDetailsEntry) {

        //Set Health details
        intakeFormInfo.setMedicalHistory(intakeHealthDetailsEntry.getMedicalDetails());
        intakeFormInfo.setAllergyDetails(intakeHealthDetailsEntry.getAllergiesDetails());
        intakeFormInfo.setSurgeryDetails(intakeHealthDetailsEntry.getSurgeriesDetails());

        //Set additional details
        ArrayList<IntakeFormLifeStyleInfo> lifeStyleInfos = new ArrayList<>();
        intakeFormInfo.setFamilyMedicalHistory(intakeMoreHealthDetailsEntry.getFamilyHistoryDetails());
        // These key strings go into the request exactly as written, so changing one changes what
        // the server receives.
        lifeStyleInfos.add(new IntakeFormLifeStyleInfo("smoking", intakeMoreHealthDetailsEntry.isSmoking()));
        lifeStyleInfos.add(new IntakeFormLifeStyleInfo("alchohol", intakeMoreHealthDetailsEntry.isAlcohol()));
        lifeStyleInfos.add(new IntakeFormLifeStyleInfo("caffeine", intakeMoreHealthDetailsEntry.isCaffeine()));
        lifeStyleInfos.add(new IntakeFormLifeStyleInfo("excercise_frequently", intakeMoreHealthDetailsEntry.isExercise()));
        lifeStyleInfos.add(new IntakeFormLifeStyleInfo("recreational_drugs", intakeMoreHealthDetailsEntry.isDrugs()));
        intakeFormInfo.setLifeStyleHistory(lifeStyleInfos);
        return new Gson().toJson(intakeFormInfo);
    }

    public SingleLiveEvent<Throwable> getError() {
        return errorLiveData;
    }

    public LiveData<IntakeMoreHealthDetailsModel> getDetails() {
        return detailsLiveData;
    }

    public LiveData<Boolean> getUpdateResult() {
        return updateSuccess;
    }

    public void submitForm(String jsonString, String appointmentId) {
        IntakeFormApi intakeFormApi = formRepository.getIntakeFormService();
        IntakeFormRepository intakeFormRepository = new IntakeFormRepository(intakeFormApi);
        UpdateIntakeFormRequest updateInfo = new UpdateIntakeFormRequest();
        updateInfo.setData(jsonString);
        // The user id comes from the current session; results are posted with postValue, which may
        // be called from any thread.
        intakeFormRepository.updateIntakeForm(AppointmentManager.getInstance().getSession().getUserId(), appointmentId, updateInfo, new IntakeFormCallback() {
            @Override
            public void onIntakeForm(IntakeFormResultInfo feedbackResultInfo) {
                // A null result counts as failure; otherwise the server's own success flag is
                // passed on.
                if (feedbackResultInfo != null) {
                    Boolean isSuccess = feedbackResultInfo.getSuccess();
                    Logger2.withTag("GET_FEEDBACK").debug("%s", isSuccess);
                    updateSuccess.postValue(isSuccess);
                } else {
                    updateSuccess.postValue(false);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.withTag("GET_FEEDBACK").error("Response failed%s", throwable.getLocalizedMessage());
                // A failed call posts both a false result and the error, so the fragment dismisses
                // its progress dialog and also shows the error.
                updateSuccess.postValue(false);
                errorLiveData.postValue(throwable);
            }
        });

    }

    public void saveDetails(IntakeMoreHealthDetailsModel entry) {
        repository.refresh();
        repository.save(entry);
    }
}
