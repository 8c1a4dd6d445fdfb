/*
 * An empty ViewModel that the retry success fragment obtains scoped to itself.
 */
package com.evdabex.telekardia.ui.payment.retry;

import androidx.lifecycle.ViewModel;

public class RetryPaymentSuccessViewModel extends ViewModel {

}
