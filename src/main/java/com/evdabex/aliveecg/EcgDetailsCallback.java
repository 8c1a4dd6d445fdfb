/*
 * Declares a single callback that hands an EcgDetailsActivity to its implementer.
 */
package com.evdabex.aliveecg;

public interface EcgDetailsCallback {
    void handleDetails(EcgDetailsActivity details);
}
