package com.evdabex.data.models;

import static org.junit.Assert.assertEquals;

import json.JsonParser2;
import org.junit.Test;

/** The purchase screen keeps its products as JSON text across a restart and reads them back. */
public class SubscriptionProductTest {

    @Test
    public void productWrittenAsJsonReadsBackEqual() {
        SubscriptionProduct product = new SubscriptionProduct();
        product.setProductID("premium_yearly");
        product.setAmount(99.99f);
        product.setCurrency("USD");
        product.setActive(true);
        product.setProductTitle("Premium \"plus\"\n\u00e9t\u00e9");
        product.setProductSubtitle("Billed yearly \\ cancel anytime");
        product.setProductType("subscription");

        SubscriptionProduct read = new SubscriptionProduct();
        read.readObject(new JsonParser2(product.toString()));
        assertEquals(product, read);
    }
}
