/*
 * Lists the lead setups a recording can use: one or six.
 */
package com.evdabex.api;

public enum LeadConfiguration {
    SINGLE,
    SIX
}
