/*
 * Listener for clinician availability results; failures arrive via inherited onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.ClinicianAvailabilityResponse;

public interface AvailabilityCallback extends ErrorCallback {
    void onAvailability(ClinicianAvailabilityResponse result);
}
