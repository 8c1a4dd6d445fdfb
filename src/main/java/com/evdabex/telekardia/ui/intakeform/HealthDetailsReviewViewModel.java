/*
 * Loads and saves an appointment's health details and publishes each outcome as an event: details,
 * an error or a save result. Loading prefers the copy held on WelnoNiaAppointment and only calls
 * the server when there is none; saving always sends that shared copy. Each request builds its own
 * AppointmentApiClient over the service from a ServiceAccessor made once with the session. It also
 * filters symptom and reason lists down to their selected items and copies medications for the
 * medication editor.
 */
package com.evdabex.telekardia.ui.intakeform;

import app.api.AppointmentApi;
import app.api.HealthDetailsCallback;
import app.api.NotesCallback;
import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.HealthDetailsMedicationIntake;
import com.evdabex.telekardia.models.HealthDetailsReviewInfo;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsResponse;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSymptomInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaUpdateHealthDetailsRequestInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import app.util2.SingleLiveEvent;

import java.util.ArrayList;
import java.util.List;

public class HealthDetailsReviewViewModel extends AndroidViewModel {
    /**
     * Created once in the constructor from the session current at that time.
     */
    private ServiceAccessor repository;
    private Application application;

    private SingleLiveEvent<WelnoNiaHealthDetailsInfo> healthDetailsLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<Throwable> errorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> saveResultLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<List<IntakeReasonForVisit>> intakeReasonsLiveData = new SingleLiveEvent<>();


    public HealthDetailsReviewViewModel(Application application) {

        super(application);
        this.application = application;
        this.repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    /**
     * A reply whose success flag is false becomes a Throwable with a generic message; transport
     * errors are forwarded as they arrive. Both go to errorLiveData, while success goes to
     * healthDetailsLiveData.
     */
    private void fetchHealthDetails(String appointmentId) {
        String userId = AppointmentManager.getInstance().getSession().getUserId();
        AppointmentApi teleKardiaServiceApi = this.repository.getConsultService();
        AppointmentApiClient consultService = new AppointmentApiClient(teleKardiaServiceApi);
        consultService.getHealthDetails(userId, appointmentId, new HealthDetailsCallback() {

            @Override
            public void onError(Throwable throwable) {
                errorLiveData.postValue(throwable);
            }

            @Override
            public void onHealthDetails(WelnoNiaHealthDetailsResponse result) {
                if (result.getSuccess()) {
                    setHealthDetails(result.getHealthDetailsInfo());
                } else {
                    Throwable throwable = new Throwable("Failed to fetch health details");
                    errorLiveData.postValue(throwable);
                }

            }
        });
    }

    private void setHealthDetails(WelnoNiaHealthDetailsInfo response) {
        healthDetailsLiveData.postValue(response);
    }

    private void onSaveSucceeded(WelnoNiaHealthDetailsInfo updatedInfo) {

    }

    /**
     * Both branches reply through healthDetailsLiveData, so callers observe it the same way
     * whether or not a request was made.
     */
    public void loadHealthDetails(String appointmentId) {
        WelnoNiaHealthDetailsInfo info = WelnoNiaAppointment.getHealthDetailsInfo();
        if (info == null) {
            fetchHealthDetails(appointmentId);
        } else {
            setHealthDetails(info);
        }
    }

    public SingleLiveEvent<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public WelnoNiaHealthDetailsInfo getHealthDetailsInfo() {
        return WelnoNiaAppointment.getHealthDetailsInfo();
    }

    public SingleLiveEvent<WelnoNiaHealthDetailsInfo> getHealthDetailsLiveData() {
        return healthDetailsLiveData;
    }

    public HealthDetailsReviewInfo toReviewInfo(WelnoNiaHealthDetailsInfo info) {
        return new HealthDetailsReviewInfo(info);
    }

    /**
     * A null argument falls back to the shared list; if that is null too, the result is an empty
     * list, never null. Order is kept: for [a, b, c] with only b selected, it returns [b].
     */
    public List<WelnoNiaSymptomInfo> filterSelectedSymptoms(List<WelnoNiaSymptomInfo> list) {
        if (list == null) {
            list = WelnoNiaAppointment.getSymptomInfoList();
        }
        List<WelnoNiaSymptomInfo> filteredList = new ArrayList<>();
        if (list != null) {
            for (WelnoNiaSymptomInfo item: list) {
                if (item.getSelected()) {
                    filteredList.add(item);
                }
            }
        }

        return filteredList;
    }

    /**
     * Same rules as filterSelectedSymptoms, applied to reasons for visit.
     */
    public List<IntakeReasonForVisit> filterSelectedReasons(List<IntakeReasonForVisit> list) {
        if (list == null) {
            list = WelnoNiaAppointment.getIntakeReasonList();
        }
        List<IntakeReasonForVisit> filteredList = new ArrayList<>();
        if (list != null) {
            for (IntakeReasonForVisit item: list) {
                if (item.isSelected()) {
                    filteredList.add(item);
                }
            }
        }

        return filteredList;
    }

    public SingleLiveEvent<Boolean> getSaveResultLiveData() {
        return saveResultLiveData;
    }

    /**
     * The info is read once here, and that same object is handed to onSaveSucceeded. A reply whose
     * success flag is false becomes an ApiErrorException carrying its code; success posts true.
     */
    public void saveHealthDetails(String appointmentId) {
        AppointmentApi service = repository.getConsultService();
        AppointmentApiClient consultService = new AppointmentApiClient(service);
        WelnoNiaHealthDetailsInfo info = WelnoNiaAppointment.getHealthDetailsInfo();
        WelnoNiaUpdateHealthDetailsRequestInfo requestInfo = new WelnoNiaUpdateHealthDetailsRequestInfo(info);
        consultService.updateHealthDetails(AppointmentManager.getInstance().getSession().getUserId(),
                appointmentId, requestInfo, new NotesCallback() {
            @Override
            public void onError(Throwable throwable) {
                errorLiveData.postValue(throwable);
            }

            @Override
            public void onNotesResult(TeleKardiaApiDefaultResultInfo result) {
                if (result.getSuccess()) {
                    onSaveSucceeded(info);
                    saveResultLiveData.postValue(true);
                } else {
                    ApiErrorException e = new ApiErrorException(result.getCode());
                    errorLiveData.postValue(e);
                }

            }
        });
    }



    /**
     * Needs WelnoNiaAppointment to hold details. The new ArrayList copies only the list, so adding
     * or removing items in the intake list leaves the original list alone, while the medication
     * objects themselves are shared.
     */
    public void prepareMedications() {
        WelnoNiaHealthDetailsInfo defInfo = WelnoNiaAppointment.getHealthDetailsInfo();
        HealthDetailsMedicationIntake.setMedicationInfoList(new ArrayList<>(defInfo.getMedicationsListInfo().getMedicationInfoList()));
    }



}
