package app.api;

import com.evdabex.telekardia.models.network.SingleAppointmentResponse;

/**
 * Receives one appointment, fetched by its id. Failures go to onError.
 */
public interface SingleAppointmentCallback extends ErrorCallback {
    void onSingleAppointment(SingleAppointmentResponse result);
}
