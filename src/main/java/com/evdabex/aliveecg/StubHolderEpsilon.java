/*
 * A final class whose body holds no fields, methods or constructors.
 */
package com.evdabex.aliveecg;

public final class StubHolderEpsilon {
}
