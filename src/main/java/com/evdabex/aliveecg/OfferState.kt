/*
 * Three offer states, declared as plain constants with no attached data or behavior.
 */
package com.evdabex.aliveecg

enum class OfferState  {
    OFF, 
    BUNDLE_PROMOTION,
    DIVORCED

}
