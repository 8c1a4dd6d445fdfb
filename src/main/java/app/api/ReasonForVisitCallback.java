package app.api;

import com.evdabex.telekardia.models.network.intake.ReasonForVisitResponseInfo;

/**
 * Receives the reasons for a visit that the patient may choose. Failures go to onError.
 */
public interface ReasonForVisitCallback extends ErrorCallback {
    void onReasonForVisit(ReasonForVisitResponseInfo result);
}
