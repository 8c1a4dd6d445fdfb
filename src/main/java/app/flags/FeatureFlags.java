/*
 * Declares feature-flag constants, each built by the inherited combine from one shared base value
 * and a bit index. The indices are not contiguous: 5, 12, 16 and 21 through 32 have no constant,
 * and 37 is declared between 6 and 7. FeatureFlagFactory.create uses that same base, so a constant
 * and a created value for one index start from identical inputs.
 */
package app.flags;

import ble.ieee.ValueFlags;

@SuppressWarnings("unused")
public class FeatureFlags extends ValueFlags {

    /**
     * Each value comes from a method call, so these are not compile-time constants. They are
     * computed in declaration order when the class initializes, and they cannot serve as switch
     * case labels.
     */
    public static final long FEATURE_BIT_0 = combine(8589934592L, 0);
    public static final long FEATURE_BIT_1 = combine(8589934592L, 1);
    public static final long FEATURE_BIT_2 = combine(8589934592L, 2);
    public static final long FEATURE_BIT_3 = combine(8589934592L, 3);
    public static final long FEATURE_BIT_4 = combine(8589934592L, 4);
    public static final long FEATURE_BIT_6 = combine(8589934592L, 6);
    public static final long FEATURE_BIT_37 = combine(8589934592L, 37);
    public static final long FEATURE_BIT_7 = combine(8589934592L, 7);
    public static final long FEATURE_BIT_8 = combine(8589934592L, 8);
    public static final long FEATURE_BIT_9 = combine(8589934592L, 9);
    public static final long FEATURE_BIT_10 = combine(8589934592L, 10);
    public static final long FEATURE_BIT_11 = combine(8589934592L, 11);
    public static final long FEATURE_BIT_13 = combine(8589934592L, 13);
    public static final long FEATURE_BIT_14 = combine(8589934592L, 14);
    public static final long FEATURE_BIT_15 = combine(8589934592L, 15);
    public static final long FEATURE_BIT_17 = combine(8589934592L, 17);
    public static final long FEATURE_BIT_18 = combine(8589934592L, 18);
    public static final long FEATURE_BIT_19 = combine(8589934592L, 19);
    public static final long FEATURE_BIT_20 = combine(8589934592L, 20);
    public static final long FEATURE_BIT_33 = combine(8589934592L, 33);
    public static final long FEATURE_BIT_34 = combine(8589934592L, 34);
    public static final long FEATURE_BIT_35 = combine(8589934592L, 35);
    public static final long FEATURE_BIT_36 = combine(8589934592L, 36);
    public static final long FEATURE_BIT_38 = combine(8589934592L, 38);
}
