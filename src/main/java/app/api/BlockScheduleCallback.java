/*
 * Listener for locked schedule results; failures arrive via inherited onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.LockedScheduleReusltInfo;

public interface BlockScheduleCallback extends ErrorCallback {
    void onBlockSchedule(LockedScheduleReusltInfo result);
}
