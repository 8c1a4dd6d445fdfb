// Stand-in for Braintree's PaymentMethodClient, which the served Braintree 4.40.1 no longer has.
// The payment service can't be had, so no card is ever on file: every request for the stored
// payment methods answers with an empty list (unpaid).
package com.braintreepayments.api;

import java.util.ArrayList;

public class PaymentMethodClient {

    private final BraintreeClient braintreeClient;

    public PaymentMethodClient(BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void getPaymentMethodNonces(boolean defaultFirst, GetPaymentMethodNoncesCallback callback) {
        callback.onResult(new ArrayList<>(), null);
    }
}
