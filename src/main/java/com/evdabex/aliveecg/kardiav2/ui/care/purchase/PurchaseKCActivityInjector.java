/*
 * Declares the single injection method the activity component must offer for PurchaseKCActivity.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase;

public interface PurchaseKCActivityInjector {

    void injectPurchaseKCActivity(PurchaseKCActivity activity);
}
