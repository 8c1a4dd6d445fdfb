/*
 * Declares an empty final class that has no members and runs no code.
 */
package com.evdabex.aliveecg;

@SuppressWarnings("unused")
public final class EmptyMarker {
}
