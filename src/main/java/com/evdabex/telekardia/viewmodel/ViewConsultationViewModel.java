package com.evdabex.telekardia.viewmodel;

import app.api.IntakeResultCallback;
import app.api.ReleaseCallback;
import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;

/**
 * Actions on one consultation from its dialogs: cancelling it, and sending the patient's request
 * for its report.
 */
public class ViewConsultationViewModel extends ViewModel {
    private final MutableLiveData<TeleKardiaApiDefaultResultInfo> cancelResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> reportResult = new MutableLiveData<>();

    private AppointmentApiClient createClient() {
        return new AppointmentApiClient(new ServiceAccessor(AppointmentManager.getInstance().getSession()).getConsultService());
    }

    /**
     * The server's answer to the cancel request; null when the request failed.
     */
    public LiveData<TeleKardiaApiDefaultResultInfo> getCancelResult() {
        return cancelResult;
    }

    /**
     * True once the server has accepted the report request, false when it refused or failed.
     */
    public LiveData<Boolean> getReportResult() {
        return reportResult;
    }

    /**
     * Sends the notes as the request for the appointment's report.
     */
    public void requestReport(String appointmentId, String notes) {
        createClient().updateNotes(AppointmentManager.getInstance().getSession().getUserId(), appointmentId, notes, new ReleaseCallback() {
            @Override
            public void onReleaseResult(TeleKardiaApiDefaultResultInfo result) {
                reportResult.setValue(result != null && Boolean.TRUE.equals(result.getSuccess()));
            }

            @Override
            public void onError(Throwable error) {
                reportResult.setValue(false);
            }
        });
    }

    public void startCancel(String appointmentId) {
        createClient().updateStringField(AppointmentManager.getInstance().getSession().getUserId(), appointmentId, null, new IntakeResultCallback() {
            @Override
            public void onIntakeResult(TeleKardiaApiDefaultResultInfo result) {
                cancelResult.setValue(result);
            }

            @Override
            public void onError(Throwable error) {
                cancelResult.setValue(null);
            }
        });
    }
}
