/*
 * Gson model for one plan price, holding an amount, a currency string and a product ID read from
 * the annotated JSON keys, with no validation.
 */
package com.evdabex.data.models;

import com.google.gson.annotations.SerializedName;

public class PlanPrice {
	/**
	 * A boxed Double, so it stays null when the JSON omits amount.
	 */
	@SerializedName("amount") Double amount;
	@SerializedName("currency") String currency;
	@SerializedName("productID") String productId;

	public Double getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getProductId() {
		return productId;
	}

	public void setAmount( Double amount ) {
		this.amount = amount;
	}

	public void setCurrency( String currency ) {
		this.currency = currency;
	}

	public void setProductId( String productId ) {
		this.productId = productId;
	}

	@Override public String toString() {
		return "PlanPrice{"
			+ "amount=" + amount
			+ ", currency='" + currency + '\''
			+ ", productId='" + productId + '\''
			+ '}';
	}
}
