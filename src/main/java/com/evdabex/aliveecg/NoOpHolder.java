/*
 * A public final class that declares no fields, methods or constructors.
 */
package com.evdabex.aliveecg;

public final class NoOpHolder {

}
