/*
 * Supplies the family-history entries for the intake screen and saves them. getFamilyHistory
 * returns a new list built from the getCloned result of each stored entry. Within this class, the
 * stored list is replaced only by saveLocally or by a successful server submit.
 * submitFamilyHistory sends the list with the session's access token and reports the outcome
 * through single-event LiveData that the fragment observes.
 */
package com.evdabex.telekardia.ui.intakeform.familyhistory;

import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;

import app.api.NotesCallback;
import app.api.AppointmentApi;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaFamilyHistoryInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaIntakeFormRequestInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaUpdateHealthDetailsRequestInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import app.util2.SingleLiveEvent;

import java.util.ArrayList;
import java.util.List;

public class HealthDetailsFamilyHistoryViewModel extends AndroidViewModel {
    private Application application;
    /**
     * Built once from the session that is current at construction; each submit asks it for the API
     * service.
     */
    private ServiceAccessor serviceAccessor;
    /**
     * Each event carries a single save outcome; the fragment removes its observer on the first
     * value.
     */
    private SingleLiveEvent<Throwable> errorEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> successEvent = new SingleLiveEvent<>();

    public HealthDetailsFamilyHistoryViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        this.serviceAccessor = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    /**
     * Builds a new list, so adding or removing entries on the returned list never changes the
     * stored list.
     */
    private List<WelnoNiaFamilyHistoryInfo> cloneList(List<WelnoNiaFamilyHistoryInfo> infoList) {
        List<WelnoNiaFamilyHistoryInfo> clonedList = new ArrayList<>();
        for (WelnoNiaFamilyHistoryInfo info : infoList) {
            clonedList.add((WelnoNiaFamilyHistoryInfo) info.getCloned());
        }
        return clonedList;
    }

    public SingleLiveEvent<Throwable> getErrorEvent() {
        return errorEvent;
    }

    public List<WelnoNiaFamilyHistoryInfo> getFamilyHistory() {
       return cloneList(WelnoNiaAppointment.getHealthDetailsInfo().getFamilyHistoryInfoList());
    }

    public SingleLiveEvent<Boolean> getSuccessEvent() {
        return successEvent;
    }

    /**
     * Used in creating mode, where nothing is sent to the server.
     */
    public void saveLocally(List<WelnoNiaFamilyHistoryInfo> familyHistoryInfoList) {
        WelnoNiaAppointment.getHealthDetailsInfo().setFamilyHistoryInfoList(familyHistoryInfoList);
    }

    public void submitFamilyHistory(String appointmentId, final List<WelnoNiaFamilyHistoryInfo> familyHistoryInfoList) {
        AppointmentApi apiImpl = serviceAccessor.getConsultService();
        final AppointmentApiClient service = new AppointmentApiClient(apiImpl);
        // Only the family-history part is filled in; the request's family-history section becomes
        // the data of the intake-form request.
        WelnoNiaHealthDetailsInfo healthDetailsInfo = new WelnoNiaHealthDetailsInfo();
        healthDetailsInfo.setFamilyHistoryInfoList(familyHistoryInfoList);
        WelnoNiaUpdateHealthDetailsRequestInfo requestInfo = new WelnoNiaUpdateHealthDetailsRequestInfo(healthDetailsInfo);

        WelnoNiaIntakeFormRequestInfo intakeFormRequestInfo = new WelnoNiaIntakeFormRequestInfo();
        intakeFormRequestInfo.setData(requestInfo.getFamilyHistory());
        service.submitIntakeFormWithCallback(AppointmentManager.getInstance()
                .getSession().getAccessToken(), appointmentId, intakeFormRequestInfo, new NotesCallback() {
            @Override
            public void onError(Throwable e) {
                // Call failures go straight to the error observer.
                errorEvent.setValue(e);
            }

            @Override
            public void onNotesResult(TeleKardiaApiDefaultResultInfo result) {
                if (result.getSuccess()) {
                    // The stored list is updated only after the server reports success, so a
                    // failed submit leaves the appointment data unchanged here.
                    WelnoNiaAppointment.getHealthDetailsInfo().setFamilyHistoryInfoList(familyHistoryInfoList);
                    successEvent.setValue(true);
                } else {
                    // A response with success set to false becomes an ApiErrorException carrying
                    // the server's code, so the fragment handles it like any other error.
                    ApiErrorException apiError = new ApiErrorException(result.getCode());
                    errorEvent.setValue(apiError); // Pass the error to the observer
                }
            }
        });
    }
}
