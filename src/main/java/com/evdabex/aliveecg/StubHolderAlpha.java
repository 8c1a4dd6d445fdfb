/*
 * An empty final class with no fields, methods or constructors.
 */
package com.evdabex.aliveecg;

public final class StubHolderAlpha {
}
