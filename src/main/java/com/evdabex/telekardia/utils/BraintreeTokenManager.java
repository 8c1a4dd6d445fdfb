/*
 * Keeps one shared Braintree client token for the whole app. requestClientToken asks the patient
 * service for a token, passing the current session's access token, a preauth code and a product,
 * then stores the result and reports back through TokenCallback. The network call runs on the io
 * scheduler and the result is delivered on the Android main thread. The token field is written
 * before onSuccess fires, so a callback can read getClientToken at once. Until a request succeeds,
 * or after clearClientToken, getClientToken returns null.
 */
package com.evdabex.telekardia.utils;

import app.appointment.api.ServiceAccessor;

import app.attrs.SessionInfo;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.BraintreeTokenResponse;

import logging.Logger2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class BraintreeTokenManager {

    /**
     * Created eagerly when the class loads, and the private constructor allows no other instance,
     * so every caller reads and clears the same token.
     */
    private static final BraintreeTokenManager instance = new BraintreeTokenManager();

    public static BraintreeTokenManager getInstance() {
        return instance;
    }

    private String clientToken;

    private BraintreeTokenManager() {
    }

    private void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    /**
     * Each call starts its own subscription and request. If two calls overlap, whichever response
     * arrives last overwrites the token, and each caller's callback fires for its own response.
     */
    public void requestClientToken(String preauthCode, String product, TokenCallback callback) {
        // Fetch new client token from API
        SessionInfo session = AppointmentManager.getInstance().getSession();
        Observable<BraintreeTokenResponse> braintreeObservable = new ServiceAccessor(session).getPatientService()
                .generateBraintreeToken(session.getAccessToken(), preauthCode, product);
        braintreeObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BraintreeTokenResponse>() {
                    @Override
                    public void onNext(@NonNull BraintreeTokenResponse tokenResponse) {
                        clientToken = tokenResponse.getClientToken();
                        Logger2.tag("BrainTreeTokenManager").info("client token received");
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failure while logging is caught, so onError is still called.
                        try {
                            Logger2.tag("BrainTreeTokenManager").error(e.getLocalizedMessage());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // The callback receives the original request error, never the exception
                        // thrown while logging.
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public String getClientToken() {
        return clientToken;
    }

    public void clearClientToken() {

        setClientToken(null);
    }

    public interface TokenCallback {
        void onSuccess();

        void onError(Throwable error);
    }
}
