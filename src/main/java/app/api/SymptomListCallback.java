package app.api;

import com.evdabex.telekardia.models.network.intake.SymptomListResponseInfo;

/**
 * Receives the symptom options for the intake form. Failures go to onError.
 */
public interface SymptomListCallback extends ErrorCallback {
    void onSymptomList(SymptomListResponseInfo result);
}
