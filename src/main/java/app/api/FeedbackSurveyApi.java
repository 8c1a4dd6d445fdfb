/*
 * Loads every survey question and submits answers for one appointment. The submit call returns the
 * response type SubmitFeedbackCallback accepts.
 */
package app.api;

import com.evdabex.telekardia.models.network.FeedbackSurveyQuestionResponse;
import com.evdabex.telekardia.models.network.SubmitFeedbackResponseInfo;
import com.evdabex.telekardia.models.network.SubmitFeedbackSurveyRequestInfo;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FeedbackSurveyApi {

    /**
     * No parameters, so this request does not scope the question list to any patient or
     * appointment.
     */
    @GET("/api/v1/surveys/all-questions")
    Observable<FeedbackSurveyQuestionResponse> getAllSurveyQuestions();

    @POST("/api/v1/patients/{patientId}/appointments/{appointmentId}/surveys")
    Observable<SubmitFeedbackResponseInfo> submitSurvey(@Path("patientId") String patientId,
                                                        @Path("appointmentId") String appointmentId,
                                               @Body SubmitFeedbackSurveyRequestInfo submitFeedbackSurveyRequest);
}
