/*
 * Listener whose onCreateAppointment takes the create result; errors come via onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.CreateAppointmentResultInfo;

public interface CreateAppointmentCallback extends ErrorCallback {
    void onCreateAppointment(CreateAppointmentResultInfo resultInfo);
}
