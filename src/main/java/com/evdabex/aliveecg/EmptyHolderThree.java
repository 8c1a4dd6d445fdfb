/*
 * Declares a final class with no members that cannot be subclassed.
 */
package com.evdabex.aliveecg;

public final class EmptyHolderThree {
}
