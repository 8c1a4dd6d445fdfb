package app.api;

import com.evdabex.telekardia.models.network.AppointmentPostEncounterSummaryResult;

/**
 * Receives the summary written after a consultation. Failures go to onError.
 */
public interface PostEncounterCallback extends ErrorCallback {
    void onPostEncounterSummary(AppointmentPostEncounterSummaryResult result);
}
