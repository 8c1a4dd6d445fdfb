/*
 * Defines constant codes by ORing one shared 64-bit data code with a small function number, so the
 * constants differ only in their low bits.
 */
package ble.ieee;

public class ValueFlags {
    public static final long CODE_00 = combine (0x001000000000l,   0x00);
    public static final long CODE_8F = combine (0x001000000000l,   0x8F);
    public static final long CODE_101 = combine (0x001000000000l,   0x101);
    public static final long CODE_05 = combine (0x001000000000l,   0x05);
    public static final long CODE_0F = combine (0x001000000000l,   0x0F);
    public static final long CODE_0D = combine (0x001000000000l,   0x0D);
    public static final long CODE_07 = combine (0x001000000000l,   0x07);
    public static final long CODE_02 = combine (0x001000000000l,   0x02);
    public static final long CODE_06 = combine (0x001000000000l,   0x06);
    public static final long CODE_03 = combine (0x001000000000l,   0x03);
	/**
	 * A bitwise OR: 0x001000000000 | 0x8F gives 0x00100000008F. Function bits that overlap bits
	 * already set in dataCode leave those bits unchanged.
	 */
	synchronized public static long combine(final long dataCode, final int func) { return dataCode | func; }

}
