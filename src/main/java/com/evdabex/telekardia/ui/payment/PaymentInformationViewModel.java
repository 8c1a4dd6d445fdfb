/*
 * Holds the payment choice for the booking flow: payment type, card nonce and total amount. It
 * also reads price, credit allowance and required credits from the AppointmentManager session. It
 * starts with type OTHERS, which hasPaymentSelection treats as nothing chosen. Card screens hand
 * over a nonce through postNonce, which stores it and publishes it on nonceResult.
 */
package com.evdabex.telekardia.ui.payment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.telekardia.AppointmentManager;
import app.util2.SingleLiveEvent;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.braintreepayments.api.PaymentMethodNonce;

public class PaymentInformationViewModel extends ViewModel {

    private TelekardiaEnums.PaymentType paymentType = TelekardiaEnums.PaymentType.OTHERS;
    private PaymentMethodNonce paymentNonce;
    protected MutableLiveData<Boolean> loadingState = new MutableLiveData<>(false);
    private String totalAmount = "";
    private String couponCode = "";
    private SingleLiveEvent<PaymentMethodNonce> nonceResult = new SingleLiveEvent<>();
    private final SingleLiveEvent<Exception> errorResult = new SingleLiveEvent<>();

    public int getRequiredCredits() {
        return AppointmentManager.getInstance().getSession().getRequiredCredits();
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public SingleLiveEvent<PaymentMethodNonce> getNonceResult() {
        return nonceResult;
    }

    public SingleLiveEvent<Exception> getErrorResult() {
        return errorResult;
    }

    public TelekardiaEnums.PaymentType getPaymentType() {
        return paymentType;
    }

    /**
     * Returns an integer percent, truncated; for example, 2 of 3 gives 200/3 = 66. A maxProgress
     * of zero throws ArithmeticException, but getStepCount returns only 2 or 3.
     */
    public int calculateProgressPercent(int progress, int maxProgress) {
        return (progress * 100) / maxProgress;
    }

    public PaymentMethodNonce getPaymentNonce() {
        return paymentNonce;
    }

    /**
     * Only card payment with credits allowed gives three steps. Credits and every other case give
     * two.
     */
    public int getStepCount() {
        int count;
        if (getPaymentType() == TelekardiaEnums.PaymentType.CREDITS) {
            count = 2;
        } else if((getPaymentType() == TelekardiaEnums.PaymentType.CREDIT_CARD) && isCreditsAllowed()) {
            count = 3;
        } else {
            count = 2;

        }
        return count;
    }

    public String getPriceText() {
        return AppointmentManager.getInstance().getSession().getPriceText();
    }

    public boolean hasPaymentSelection() {
        return this.paymentType != TelekardiaEnums.PaymentType.OTHERS;
    }

    public boolean isCreditsAllowed() {
        return AppointmentManager.getInstance().getSession().isCreditsAllowed();
    }

    /**
     * The nonce is stored first, so getPaymentNonce already returns it when the nonceResult
     * observers run.
     */
    public void postNonce(PaymentMethodNonce nonce) {
        setPaymentNonce(nonce);
        nonceResult.setValue(nonce);
    }

    public void postError(Exception e) {
        errorResult.setValue(e);
    }

    public void setTotalAmount(String amount) {
        this.totalAmount = amount;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setPaymentType(TelekardiaEnums.PaymentType type) {
        this.paymentType = type;
    }

    public void setPaymentNonce(PaymentMethodNonce nonce) {
        this.paymentNonce = nonce;
    }
}
