/*
 * Holds one literal int id in a public, non-final static field.
 */
package com.evdabex.aliveecg;

public final class IntegerIds {
    public static int integerIdA = 2130969256;
}
