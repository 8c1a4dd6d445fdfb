// Stand-in for Braintree's PaymentMethodClient, which the served Braintree 4.40.1 no longer has:
// it asks the gateway, through the served BraintreeClient, for the cards on file of the client
// token's customer (GET v1/payment_methods) and hands them on as card nonces.
package com.braintreepayments.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodClient {

    private final BraintreeClient braintreeClient;

    public PaymentMethodClient(BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void getPaymentMethodNonces(boolean defaultFirst, GetPaymentMethodNoncesCallback callback) {
        braintreeClient.sendGET("/v1/payment_methods?default_first=" + defaultFirst + "&session_id=" + braintreeClient.getSessionId(),
                (response, error) -> {
                    if (response == null) {
                        callback.onResult(null, error);
                        return;
                    }
                    try {
                        JSONArray methods = new JSONObject(response).getJSONArray("paymentMethods");
                        List<PaymentMethodNonce> nonces = new ArrayList<>();
                        for (int i = 0; i < methods.length(); i++) {
                            nonces.add(CardNonce.fromJSON(methods.getJSONObject(i)));
                        }
                        callback.onResult(nonces, null);
                    } catch (JSONException e) {
                        callback.onResult(null, e);
                    }
                });
    }
}
