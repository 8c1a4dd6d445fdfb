package app.api;

import com.evdabex.telekardia.models.network.FeedbackSurveyQuestionResponse;

/**
 * Receives the questions of the feedback survey. Failures go to onError.
 */
public interface FeedbackSurveyCallback extends ErrorCallback {
    void onFeedbackSurvey(FeedbackSurveyQuestionResponse result);
}
