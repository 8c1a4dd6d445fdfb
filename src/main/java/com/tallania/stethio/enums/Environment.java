/*
 * Two environments; STAGING is declared first, so its ordinal is 0.
 */
package com.tallania.stethio.enums;

public enum Environment {
    STAGING,
    PRODUCTION
}
