// Stand-in for Braintree's callback of PaymentMethodClient (see PaymentMethodClient.java here).
package com.braintreepayments.api;

import java.util.List;

public interface GetPaymentMethodNoncesCallback {
    void onResult(List<PaymentMethodNonce> paymentMethodNonces, Exception error);
}
