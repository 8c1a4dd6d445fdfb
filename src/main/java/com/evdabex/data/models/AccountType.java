/*
 * Declares eight account types, with ordinals in declaration order starting at PPP.
 */
package com.evdabex.data.models;

public enum AccountType {
    PPP,
    KARDIA_CARE,
    KARDIA_PRO,
    GRANDFATHER_PPP,
    BASIC,
    KARDIA_CARE_PLUS,
    KARDIA_CARE_PLUS_HIGHER_TIER,
    NITERRA,
}
