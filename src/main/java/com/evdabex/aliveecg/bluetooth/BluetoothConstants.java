/*
 * Declares an empty final class that has no fields, constants or methods.
 */
package com.evdabex.aliveecg.bluetooth;

public final class BluetoothConstants {}
