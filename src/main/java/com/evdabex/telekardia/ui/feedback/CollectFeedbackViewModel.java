/*
 * Holds the network state of the feedback screen: it fetches the survey questions and submits
 * answers through a FeedbackRepository built from the session's feedback service. It publishes the
 * results through LiveData. A survey load ends in surveyLiveData, with null for any unsuccessful
 * or failed response. A submission posts its non-null response to feedbackLiveData, sends a
 * success flag through successSignal, and sends failures through errorSignal. The ServiceAccessor
 * is built once from the AppointmentManager session, and a new FeedbackRepository is made for each
 * call.
 */
package com.evdabex.telekardia.ui.feedback;

import app.api.FeedbackSurveyApi;
import app.api.FeedbackSurveyCallback;
import app.api.SubmitFeedbackCallback;
import app.appointment.api.FeedbackRepository;
import app.appointment.api.ServiceAccessor;
import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.FeedbackSurveyQuestionResponse;
import com.evdabex.telekardia.models.network.SubmitFeedbackResponseInfo;
import com.evdabex.telekardia.models.network.SubmitFeedbackSurveyRequestInfo;
import app.util2.SingleLiveEvent;
import logging.Logger2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CollectFeedbackViewModel extends ViewModel {

    /**
     * Written with postValue, so the repository callbacks may run on any thread; observers receive
     * the value on the main thread.
     */
    private MutableLiveData<FeedbackSurveyQuestionResponse> surveyLiveData = new MutableLiveData<>();
    private MutableLiveData<SubmitFeedbackResponseInfo> feedbackLiveData = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> successSignal = new SingleLiveEvent<>();
    private SingleLiveEvent<Throwable> errorSignal = new SingleLiveEvent<>();

    private ServiceAccessor repository;

    public CollectFeedbackViewModel() {
        // The session is captured once here. Each later call still asks this accessor for its
        // feedback service, while submitSurvey reads the user id from the current session.
        repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    public void loadSurvey() {

        FeedbackSurveyApi feedbackService = repository.getFeedbackService();
        FeedbackRepository feedbackRepository = new FeedbackRepository(feedbackService);

        feedbackRepository.fetchFeedbackSurvey(new FeedbackSurveyCallback() {
            @Override
            public void onFeedbackSurvey(FeedbackSurveyQuestionResponse feedbackSurveyQuestionResponse) {

                Boolean success = feedbackSurveyQuestionResponse.getSuccess();
                Logger2.tag("GET_FEEDBACK").info("%s", success);

                // An unsuccessful response is published as null
                if (!success) {
                    feedbackSurveyQuestionResponse = null;
                }
                // Publishes either the successful survey or null, so observers treat null as "no
                // survey available".
                surveyLiveData.postValue(feedbackSurveyQuestionResponse);
            }
            @Override
            public void onError(Throwable t) {
                Logger2.tag("GET_FEEDBACK").error("Response failed%s", t.getLocalizedMessage());
                // Failures publish the same null as an unsuccessful response, so the screen cannot
                // tell the two apart.
                surveyLiveData.postValue(null);
            }
        });

    }

    public SingleLiveEvent<Throwable> getErrorSignal() {
        return errorSignal;
    }

    public LiveData<FeedbackSurveyQuestionResponse> getSurvey() {
        return surveyLiveData;
    }

    public SingleLiveEvent<Boolean> getSuccessSignal() {
        return successSignal;
    }

    public LiveData<SubmitFeedbackResponseInfo> getFeedbackResult() {
        return feedbackLiveData;
    }

    public void submitSurvey(SubmitFeedbackSurveyRequestInfo srqi, String appointmentId) {

        FeedbackSurveyApi feedbackService = repository.getFeedbackService();
        FeedbackRepository feedbackRepository = new FeedbackRepository(feedbackService);

        // The user id is taken from the session at submit time and sent with the appointment id
        // and the request.
        feedbackRepository.submitFeedbackSurvey(AppointmentManager.getInstance().getSession().getUserId(), appointmentId, srqi, new SubmitFeedbackCallback() {
            @Override
            public void onSubmitFeedback(SubmitFeedbackResponseInfo response) {
                if (response != null) {
                    Boolean success = response.getSuccess();
                    // The response is posted even when its success flag is false; the flag travels
                    // separately on successSignal.
                    feedbackLiveData.postValue(response);
                    successSignal.setValue(success);
                } else {
                    // With no response, feedbackLiveData is left unchanged, so the screen only
                    // dismisses its progress dialog and does not navigate.
                    successSignal.setValue(false);
                }
            }
            @Override
            public void onError(Throwable t) {
                Logger2.tag("GET_FEEDBACK").error("Response failed%s", t.getLocalizedMessage());
                // false is sent before the error, so the screen's progress dialog is dismissed
                // before its error dialog is shown.
                successSignal.setValue(false);
                errorSignal.setValue(t);
            }
        });

    }
}
