/*
 * Listener for the appointment create result; failures arrive via inherited onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.CreateAppointmentResultInfo;

public interface AppointmentCallback extends ErrorCallback {
    public void onAppointmentCreated(CreateAppointmentResultInfo result);
}
