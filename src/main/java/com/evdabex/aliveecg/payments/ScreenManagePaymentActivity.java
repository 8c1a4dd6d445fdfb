/*
 * Lets the user change their stored payment method. Each onStart fetches a Braintree client token
 * from the web service unless one is already held, then opens PaymentMethodListFragment with it.
 * onStop disposes of any token request still running. When the list reports a selection,
 * submitPaymentNonce posts the nonce to the user API's update_payment endpoint. On success the
 * stored profile is refreshed from the response and the screen finishes with RESULT_OK, while
 * closing the list simply finishes the screen.
 */
package com.evdabex.aliveecg.payments;

import android.os.Bundle;
import android.view.View;

import com.evdabex.telekardia.utils.AppUtils;
import app.dialog2.AppDialogs;
import okhttp3.Call;
import json.JsonWriter;
import logging.Logger2;
import app.util2.ClickListener;
import app.util2.MainThreadCallback;
import app.webapp.WebAppService;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.sync.ServerUrls;
import com.evdabex.sync.api.interfaces.ClientTokenHolder;
import com.braintreepayments.api.PaymentMethodNonce;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ScreenManagePaymentActivity extends BaseActivity implements PaymentMethodListFragment.Listener {

    private View progressView;
    private Disposable tokenDisposable;
    private String clientToken;

    /**
     * Returns early once a token is held, so coming back to the screen does not open a second
     * list. Any earlier subscription is disposed before a new one replaces it.
     */
    private void fetchClientToken() {
        if (clientToken != null) return;

        progressView.setVisibility(View.VISIBLE);
        if (tokenDisposable != null) {
            tokenDisposable.dispose();
        }

        final ScreenManagePaymentActivity activity = this;
        // The mapped token is delivered on the main thread, because both callbacks touch views.
        tokenDisposable = WebAppService.getInstance().humanService()
                .getClientToken("RestController.autoAuthtoken")
                .map(ClientTokenHolder::getClientToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> activity.onClientTokenReceived(s), e -> activity.onClientTokenError(e));
    }

    private void onClientTokenReceived(String token) {
        clientToken = token;
        progressView.setVisibility(View.GONE);
        showPaymentMethodsList(token);
    }

    private void showPaymentMethodsList(String clientToken) {
        // No target fragment is given, so the list falls back to this activity as its listener.
        PaymentMethodListFragment.newInstanceWithCta(clientToken, getString(StringResources.paymentMethodCta), null, 0).show(getSupportFragmentManager(), "Card List");
    }

    /**
     * Logs, hides the overlay and shows a connection message. clientToken stays null, so the next
     * onStart fetches again.
     */
    private void onClientTokenError(Throwable throwable) {
        Logger2.i(throwable, "Got error");
        progressView.setVisibility(View.GONE);
        AppDialogs.showConnectionFailure(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityManagePayment);
        handleEdgeToEdgeContent(findViewById(ResourceIds.rootLayout));

        findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                finish();
            }
        });

        progressView = findViewById(ResourceIds.progressOverlay);
        AppUtils.hideView(progressView, false);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        fetchClientToken();
    }

    @Override
    public void onStop() {
        // Disposing here keeps a token that arrives late from opening the list after the screen
        // has stopped. clientToken stays null, so the next onStart asks again.
        if (tokenDisposable != null && !tokenDisposable.isDisposed()) {
            tokenDisposable.dispose();
        }
        super.onStop();
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethodListFragment d,
            PaymentMethodNonce nonce) {
        // No card fragment exists here, so null fills the first parameter, which
        // submitPaymentNonce does not read.
        submitPaymentNonce(null, nonce);
    }


    @Override
    public void onListDismissed(PaymentMethodListFragment d, boolean noMethods) {
        // Closing the list ends the screen, whether or not any methods existed.
        finish();
    }

    /**
     * Sends the payment nonce to the server as the new payment method.
     */
    public void submitPaymentNonce(FragDefaultCardFragment d, PaymentMethodNonce nonce) {
        // The body is a JSON object with a single "paymentNonce" field holding the nonce string.
        String nonceString = new JsonWriter().writeNamedString("paymentNonce", nonce.getString()).toString();

        AppUtils.showView(progressView, true);
        Request nonceHttpRequest = new Request.Builder()
                .url(ServerUrls.getUserApiUrl() + "/update_payment")
                .addHeader("Authorization",
                        "RestController.autoAuthtoken")
                .post(RequestBody.create(MediaType.parse("application/json"), nonceString))
                .build();

        WebAppService.getInstance().httpClient()
                .newCall(nonceHttpRequest)
                .enqueue(new MainThreadCallback() {
                    @Override
                    public void onError(Call call, IOException e, String error) {
                        Logger2.warn("finishPurchaseFlow() failed: %s", e);
                        AppDialogs.showConnectionFailure(ScreenManagePaymentActivity.this);
                        // The activity is not finished on failure: it records -2 as its result and
                        // hides the overlay.
                        setResult(-2);
                        AppUtils.hideView(progressView, true);
                    }

                    @Override
                    public void onSuccess(Call call, Response response, String body) throws IOException {
                        // The response body is written to the profile on an io thread, and the
                        // activity finishes without waiting for it. A failure there is only
                        // logged.
                        Observable.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                app().updateProfileJson(body);
                                return true;
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .subscribe(ok -> { }, e -> Logger2.i(e, "Profile update failed"));
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

}
