/*
 * Request body for a premium purchase, mapped to JSON through Gson's SerializedName keys. The
 * first constructor carries a payment nonce, product, card-order flag and mailing address, and the
 * second adds simulationErrorCode to those. The third carries a program code, receipt, did value
 * and terms acceptance instead. Two requests are equal when nonce and product match, and hashCode
 * uses the same two fields.
 */
package com.evdabex.aliveecg.kardiav2.model.premium;

import androidx.annotation.Keep;

import com.evdabex.aliveecg.UserProfile;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class PremiumPurchaseRequest {

    @SerializedName("paymentNonce")
    private String paymentNonce;

    @SerializedName("productID")
    private String productId;

    @SerializedName("orderKardiacard")
    private boolean orderKardiaCard;

    @SerializedName("address")
    private UserProfile.MailingAddress address;

    /**
     * This field has no SerializedName, so Gson, which by default includes every non-transient
     * field, writes it under its own field name. It is 0 unless the five-argument constructor sets
     * it.
     */
    private int simulationErrorCode;

    @SerializedName("programCode")
    private String programCode;

    @SerializedName("receipt")
    private String receipt;

    @SerializedName("userFromProgram")
    private boolean userFromProgram;

    @SerializedName("did")
    private String did;

    @SerializedName("acceptedTc")
    private boolean acceptedTc;

    /**
     * Keep tells the code shrinker to retain this constructor, so it can still be found by
     * reflection, as Gson does when it instantiates the class.
     */
    @Keep
    public PremiumPurchaseRequest() {

    }

    public PremiumPurchaseRequest(String paymentNonce, String productId, boolean orderKardiaCard, UserProfile.MailingAddress address) {
        this.paymentNonce = paymentNonce;
        this.productId = productId;
        this.orderKardiaCard = orderKardiaCard;
        this.address = address;
    }

    public PremiumPurchaseRequest(String paymentNonce, String productId, boolean orderKardiaCard, UserProfile.MailingAddress address, int simulationErrorCode) {
        this.paymentNonce = paymentNonce;
        this.productId = productId;
        this.orderKardiaCard = orderKardiaCard;
        this.address = address;
        this.simulationErrorCode = simulationErrorCode;
    }

    public PremiumPurchaseRequest(String programCode, String receipt, boolean userFromProgram, String productId, String did, boolean acceptedTc) {
        this.programCode = programCode;
        this.receipt = receipt;
        this.userFromProgram = userFromProgram;
        this.productId = productId;
        this.did = did;
        this.acceptedTc = acceptedTc;
    }

    public String getPaymentNonce() {
        return paymentNonce;
    }

    public void setPaymentNonce(String paymentNonce) {
        this.paymentNonce = paymentNonce;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "PremiumPurchaseRequest{" +
                "paymentNonce='" + paymentNonce + '\'' +
                ", productId='" + productId +
                "'orderKardiacard='" + orderKardiaCard +
                "'address='" + address.toString() + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PremiumPurchaseRequest that = (PremiumPurchaseRequest) o;
        // Only paymentNonce and productId count, so requests that differ in address, card flag or
        // program fields still compare equal. hashCode is built from the same pair so the two stay
        // consistent.
        return Objects.equals(this.paymentNonce, that.paymentNonce) &&
               Objects.equals(this.productId, that.productId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(paymentNonce, productId);
    }
}
