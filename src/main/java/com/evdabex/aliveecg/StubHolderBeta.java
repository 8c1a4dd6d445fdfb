/*
 * A final class with no members of any kind.
 */
package com.evdabex.aliveecg;

public final class StubHolderBeta {
}
