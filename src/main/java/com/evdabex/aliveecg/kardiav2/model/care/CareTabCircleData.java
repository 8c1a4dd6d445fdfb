/*
 * Wraps one card type ID for a care-tab circle card.
 */
package com.evdabex.aliveecg.kardiav2.model.care;

public class CareTabCircleData {
    public int InnerCircleCardType;

    public CareTabCircleData(int cardType) {
        InnerCircleCardType = cardType;
    }
}
