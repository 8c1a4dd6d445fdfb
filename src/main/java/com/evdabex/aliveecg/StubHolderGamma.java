/*
 * An empty final class, with no members declared.
 */
package com.evdabex.aliveecg;

public final class StubHolderGamma {
}
