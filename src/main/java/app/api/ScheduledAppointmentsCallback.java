package app.api;

import com.evdabex.telekardia.models.network.ScheduledAppointmentResultInfo;

/**
 * Receives the patient's scheduled appointments. Failures go to onError.
 */
public interface ScheduledAppointmentsCallback extends ErrorCallback {
    void onScheduledAppointments(ScheduledAppointmentResultInfo result);
}
