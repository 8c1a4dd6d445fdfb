/*
 * Holds one subscription product: id, active flag, amount, currency, title, subtitle and type. It
 * converts to and from the project's ValueReader and ValueWriter format under seven fixed keys.
 * toString renders through a JsonWriter, so its text is that written form. equals and hashCode
 * cover the same seven fields, so two products are equal only when every value matches. A new
 * field must therefore be added to equals, hashCode, readObject and writeObject together.
 */
package com.evdabex.data.models;

import json.ClickAction;
import json.JsonWriter;
import json.ValueReader;
import json.ValueWriter;

import java.util.Objects;

public class SubscriptionProduct implements ClickAction
{
    private String productID;
    private boolean isActive;
    /**
     * A float, so prices with many decimal places are not stored exactly.
     */
    private float amount;
    private String currency;
    private String productSubtitle;
    private String productTitle;
    private String productType;

    /**
     * Compares amount with Float.compare, so NaN equals NaN while 0.0f and -0.0f are unequal. This
     * matches hashCode, which hashes amount as a boxed Float.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // The getClass check means a subclass instance never equals a SubscriptionProduct, even
        // with the same values.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        SubscriptionProduct that = (SubscriptionProduct) o;

        return Float.compare(that.amount, amount) == 0 &&
                isActive == that.isActive &&
                Objects.equals(currency, that.currency) &&
                Objects.equals(productID, that.productID) &&
                Objects.equals(productSubtitle, that.productSubtitle) &&
                Objects.equals(productTitle, that.productTitle) &&
                Objects.equals(productType, that.productType);
    }

    public float getAmount()
    {
        return amount;
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getProductID()
    {
        return productID;
    }

    public String getProductSubtitle()
    {
        return productSubtitle;
    }

    public String getProductTitle()
    {
        return productTitle;
    }

    public String getProductType()
    {
        return productType;
    }

    /**
     * Hashes the same seven fields that equals compares, so equal products always give equal
     * hashes.
     */
    @Override
    public int hashCode()
    {
        return Objects
                .hash(amount, currency, isActive, productID, productSubtitle, productTitle, productType);
    }

    public boolean isActive()
    {
        return isActive;
    }

    /**
     * Overwrites every field from the reader using the same seven keys that writeObject uses. Keep
     * the two key lists identical, or a written product will not read back whole.
     */
    public void readObject(ValueReader reader)
    {
        amount = reader.getFloat("amount");
        currency = reader.getString("currency");
        isActive = reader.getBoolean("isActive");
        productID = reader.getString("productID");
        productSubtitle = reader.getString("productSubtitle");
        productTitle = reader.getString("productTitle");
        productType = reader.getString("productType");
    }

    public void setActive(boolean active)
    {
        isActive = active;
    }

    public void setAmount(float amount)
    {
        this.amount = amount;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setProductID(String productID)
    {
        this.productID = productID;
    }

    public void setProductSubtitle(String productSubtitle)
    {
        this.productSubtitle = productSubtitle;
    }

    public void setProductTitle(String productTitle)
    {
        this.productTitle = productTitle;
    }

    public void setProductType(String productType)
    {
        this.productType = productType;
    }

    /**
     * Builds a fresh JsonWriter on each call and fills it through writeObject, so the text holds
     * exactly the seven written keys.
     */
    @Override
    public String toString()
    {
        final JsonWriter jsonWriter = new JsonWriter();
        writeObject(jsonWriter);
        return jsonWriter.toString();
    }

    public void writeObject(ValueWriter writer)
    {
        writer.writeFloat(amount, "amount");
        writer.writeString(currency, "currency");
        writer.writeBoolean(isActive, "isActive");
        writer.writeString(productID, "productID");
        writer.writeString(productSubtitle, "productSubtitle");
        writer.writeString(productTitle, "productTitle");
        writer.writeString(productType, "productType");
    }
}
