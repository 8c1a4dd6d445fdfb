/*
 * Listener for survey submission responses; errors via inherited onError.
 */
package app.api;

import com.evdabex.telekardia.models.network.SubmitFeedbackResponseInfo;

public interface SubmitFeedbackCallback extends ErrorCallback {
    void onSubmitFeedback(SubmitFeedbackResponseInfo response);
}
