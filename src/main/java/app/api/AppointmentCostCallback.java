/*
 * Listener for appointment price results; failures arrive via inherited onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.AppointmentCostResultInfo;

public interface AppointmentCostCallback extends ErrorCallback {
    void onAppointmentCost(AppointmentCostResultInfo result);
}
