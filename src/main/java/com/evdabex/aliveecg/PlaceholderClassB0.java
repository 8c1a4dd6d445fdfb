/*
 * Declares an empty final class that holds no state and no methods.
 */
package com.evdabex.aliveecg;

public final class PlaceholderClassB0
{
}
