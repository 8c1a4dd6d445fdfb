/*
 * Fetches the feedback survey questions and submits survey answers through FeedbackSurveyApi, each
 * on the io scheduler, with results delivered to a callback on the Android main thread. Responses
 * are passed through as received, and neither method inspects a success flag, so any server-side
 * failure must be read from the response object by the callback.
 */
package app.appointment.api;

import app.api.SubmitFeedbackCallback;
import app.api.FeedbackSurveyApi;
import app.api.FeedbackSurveyCallback;

import com.evdabex.telekardia.models.network.FeedbackSurveyQuestionResponse;
import com.evdabex.telekardia.models.network.SubmitFeedbackResponseInfo;
import com.evdabex.telekardia.models.network.SubmitFeedbackSurveyRequestInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class FeedbackRepository {

    private FeedbackSurveyApi feedbackService;

    public FeedbackRepository ( FeedbackSurveyApi feedbackService ){
        this.feedbackService = feedbackService;
    }

    public void fetchFeedbackSurvey ( FeedbackSurveyCallback callback ){
        // Unlike submitFeedbackSurvey, no appointment id or token is passed in for this request.
        feedbackService.getAllSurveyQuestions()
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<FeedbackSurveyQuestionResponse>() {
                    @Override
                    public void onNext ( @NonNull FeedbackSurveyQuestionResponse questionResponse ) {
                        callback.onFeedbackSurvey( questionResponse );
                    }

                    @Override
                    public void onError ( @NonNull Throwable e ) {
                        callback.onError( e );
                    }

                    @Override
                    public void onComplete ( ) {

                    }
                } );
    }

    public void submitFeedbackSurvey( String appontmentId, String authToken,
                                      SubmitFeedbackSurveyRequestInfo requestInfo, SubmitFeedbackCallback callback ) {

        // The appointment id, token and request body are forwarded unchanged; with no retry, a
        // single failure reaches onError.
        feedbackService.submitSurvey( appontmentId, authToken, requestInfo )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<SubmitFeedbackResponseInfo>() {
                    @Override
                    public void onNext ( @NonNull SubmitFeedbackResponseInfo submitFeedbackResponseInfo ) {
                        // The response goes to onSubmitFeedback whatever it reports; onError sees
                        // only transport, HTTP-status or parsing failures.
                        callback.onSubmitFeedback( submitFeedbackResponseInfo );
                    }

                    @Override
                    public void onError ( @NonNull Throwable e ) {
                        callback.onError( e );
                    }

                    @Override
                    public void onComplete ( ) {

                    }
                } );

    }
}
