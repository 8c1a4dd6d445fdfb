/*
 * Request body for retrying a payment, serialized through its @SerializedName keys; it has only
 * the implicit no-arg constructor, so all four values come from setters.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RetryPaymentRequest {

	@SerializedName("nonce")
	@Expose
	private String nonce;
	/**
	 * An Integer that stays null unless set.
	 */
	@SerializedName("paymentType")
	@Expose
	private Integer paymentType;
	/**
	 * The field token is sent under the JSON key "customerToken".
	 */
	@SerializedName("customerToken")
	@Expose
	private String token;

	@SerializedName("timeZone")
	@Expose
	private String timeZone;


	public String getNonce() {
		return nonce;
	}

	public Integer getPaymentType() {
		return paymentType;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getToken() {
		return token;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public void setPaymentType(Integer paymentType) {
		this.paymentType = paymentType;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
