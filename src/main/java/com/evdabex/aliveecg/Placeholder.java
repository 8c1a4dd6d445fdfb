/*
 * Final class with no fields, methods or explicit constructor.
 */
package com.evdabex.aliveecg;

public final class Placeholder {
}
