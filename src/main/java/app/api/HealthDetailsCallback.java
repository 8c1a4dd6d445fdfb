package app.api;

import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsResponse;

/**
 * Receives the health details options and the patient's answers. Failures go to onError.
 */
public interface HealthDetailsCallback extends ErrorCallback {
    void onHealthDetails(WelnoNiaHealthDetailsResponse result);
}
