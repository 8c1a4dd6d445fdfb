/*
 * Collects long result codes in one class that extends BleCharacteristicIds, so its FEATURE_BIT
 * constants resolve here without qualification. Each CODE_n comes from ValueFlags.combine with 0L
 * and the n in its name; for example, CODE_7 is combine(0L, 7). All fields are static final, but
 * their values come from method calls, so they are computed when the class initializes rather than
 * being compile-time constants.
 */
package app.pattern;

import ble.ieee.ValueFlags;

import device.codes.BleCharacteristicIds;

public class ResultCodes extends BleCharacteristicIds {

	/**
	 * These run once, in declaration order, during class initialization. Because they are not
	 * constant expressions, none of them can serve as a switch case label.
	 */
	public static final long CODE_0 = ValueFlags.combine(0L, 0);
	public static final long CODE_1 = ValueFlags.combine(0L, 1);
	public static final long CODE_2 = ValueFlags.combine(0L, 2);
	public static final long CODE_3 = ValueFlags.combine(0L, 3);
	public static final long CODE_5 = ValueFlags.combine(0L, 5);
	public static final long CODE_6 = ValueFlags.combine(0L, 6);
	public static final long CODE_7 = ValueFlags.combine(0L, 7);
	public static final long CODE_8 = ValueFlags.combine(0L, 8);
	public static final long CODE_9 = ValueFlags.combine(0L, 9);
	public static final long CODE_10 = ValueFlags.combine(0L, 10);
	public static final long CODE_11 = ValueFlags.combine(0L, 11);
	public static final long CODE_12 = ValueFlags.combine(0L, 12);
	public static final long CODE_13 = ValueFlags.combine(0L, 13);
	public static final long CODE_14 = ValueFlags.combine(0L, 14);
	public static final long CODE_15 = ValueFlags.combine(0L, 15);
	public static final long CODE_16 = ValueFlags.combine(0L, 16);
	public static final long CODE_17 = ValueFlags.combine(0L, 17);
	public static final long CODE_21 = ValueFlags.combine(0L, 21);
	public static final long CODE_22 = ValueFlags.combine(0L, 22);
	public static final long CODE_23 = ValueFlags.combine(0L, 23);
	public static final long CODE_24 = ValueFlags.combine(0L, 24);
	public static final long CODE_25 = ValueFlags.combine(0L, 25);
	public static final long CODE_26 = ValueFlags.combine(0L, 26);

	/** The BLE layer's result for a scan stopped on request (stop code 14). */
	public static final long SCAN_STOPPED = FEATURE_BIT_14;
	/** Bluetooth is switched off (the BLE layer's code 2). */
	public static final long BLUETOOTH_NOT_READY = FEATURE_BIT_2;
	/** The phone has no Bluetooth adapter (the BLE layer's code 1). */
	public static final long BLUETOOTH_DISABLED = FEATURE_BIT_1;

}
