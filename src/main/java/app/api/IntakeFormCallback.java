package app.api;

import com.evdabex.telekardia.models.network.IntakeFormResultInfo;

/**
 * Receives the intake form of an appointment, fetched or just submitted. Failures go to onError.
 */
public interface IntakeFormCallback extends ErrorCallback {
    void onIntakeForm(IntakeFormResultInfo result);
}
