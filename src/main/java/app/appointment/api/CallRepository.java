/*
 * Wraps three CommunicationApi calls (call status, chat token and AV token) so that each runs on
 * the RxJava io scheduler and reports back through a callback on the Android main thread. Each
 * public method builds its request from the call id and auth string, subscribes at once, and sends
 * the single response to the callback's success method or to onError. The two chat-session methods
 * share ChatSessionCallback and treat a response whose isSuccess() is false as an error, wrapping
 * its message and code in ApiErrorException. The injected API is the only state kept.
 */
package app.appointment.api;

import app.api.CallStatusCallback;
import app.api.ChatSessionCallback;
import app.api.CommunicationApi;

import com.evdabex.telekardia.models.network.CallStatusResult;
import com.evdabex.telekardia.models.network.CommunicationChatSessionResult;
import com.evdabex.telekardia.utils.ApiErrorException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class CallRepository {

    private CommunicationApi communicationService;

    public CallRepository( CommunicationApi communicationApi){
        this.communicationService = communicationApi;
    }

    public void fetchCallStatus( String callId, String auth, CallStatusCallback callback ){
        this.communicationService.getCallStatus( callId, auth )
                .subscribeOn( Schedulers.io() )
                .retry( 1 )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<CallStatusResult>() {
                    @Override
                    public void onNext ( @NonNull CallStatusResult callStatusResult ) {
                        // The result is passed through without checking a success flag, unlike the
                        // chat-session methods below.
                        callback.onCallStatus( callStatusResult );
                    }

                    @Override
                    public void onError ( @NonNull Throwable e ) {
                        callback.onError( e );
                    }

                    @Override
                    public void onComplete () {

                    }
                } );
    }

    public void createChatSession ( String callId, String auth, ChatSessionCallback callback ){
        this.communicationService.getChatToken( callId, auth )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<CommunicationChatSessionResult>() {
                    @Override
                    public void onNext ( @NonNull CommunicationChatSessionResult communicationChatSessionResult ) {
                        // A response that parsed but reports failure becomes an ApiErrorException,
                        // so callers handle it on the same onError path as transport errors.
                        if ( communicationChatSessionResult.isSuccess() )
                            callback.onChatSession( communicationChatSessionResult );
                        else
                            callback.onError( new ApiErrorException( communicationChatSessionResult.getMessage(),
                                    communicationChatSessionResult.getCode() ) );
                    }

                    @Override
                    public void onError ( @NonNull Throwable e ) {
                        callback.onError( e );
                    }

                    @Override
                    public void onComplete () {

                    }
                } );

    }

    public void joinChatSession ( String callId, String auth, ChatSessionCallback callback ){
        // Same shape as createChatSession, but it requests the AV token and retries once; both
        // results go to onChatSession.
        this.communicationService.getAvToken( callId, auth)
                .subscribeOn( Schedulers.io() )
                .retry( 1 )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new DisposableObserver<CommunicationChatSessionResult>() {
                    @Override
                    public void onNext ( @NonNull CommunicationChatSessionResult communicationChatSessionResult ) {
                        if ( communicationChatSessionResult.isSuccess() )
                            callback.onChatSession( communicationChatSessionResult );
                        else
                            callback.onError( new ApiErrorException(
                                    communicationChatSessionResult.getMessage(),
                                    communicationChatSessionResult.getCode()
                            ) );
                    }

                    @Override
                    public void onError ( @NonNull Throwable e ) {
                        callback.onError( e );
                    }

                    @Override
                    public void onComplete () {

                    }
                } );
    }

}
