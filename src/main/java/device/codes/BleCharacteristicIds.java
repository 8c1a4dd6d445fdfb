/*
 * Declares long ids, each built by ValueFlags.combine from a type value and a short code, where
 * the code is the number at the end of the name. TYPE_A ids use type 4294967296L (0x100000000L)
 * and TYPE_B ids use 12884901888L (0x300000000L), the same type values CommandLowFactory and
 * CommandHighFactory pass to BaseValue. Because each is set by a method call, the fields are not
 * compile-time constants: they are computed when the class is initialised and cannot serve as
 * switch case labels.
 */
package device.codes;

import app.flags.FeatureFlags;
import ble.ieee.ValueFlags;

/**
 * Ids combined from a value type and a short code.
 *
 */
public class BleCharacteristicIds extends FeatureFlags {

    // IDs of type 0x100000000L
    public static final long TYPE_A_0    = ValueFlags.combine(4294967296L, 0);
    public static final long TYPE_A_1    = ValueFlags.combine(4294967296L, 1);
    public static final long TYPE_A_2    = ValueFlags.combine(4294967296L, 2);
    /**
     * Type A codes skip 3, 5 and 7; no constant is declared for them.
     */
    public static final long TYPE_A_4    = ValueFlags.combine(4294967296L, 4);
    public static final long TYPE_A_6    = ValueFlags.combine(4294967296L, 6);
    public static final long TYPE_A_8    = ValueFlags.combine(4294967296L, 8);
    public static final long TYPE_A_9    = ValueFlags.combine(4294967296L, 9);

    /**
     * From 8 the type A codes run without gaps up to 27.
     */
    public static final long TYPE_A_10   = ValueFlags.combine(4294967296L, 10);
    public static final long TYPE_A_11   = ValueFlags.combine(4294967296L, 11);
    public static final long TYPE_A_12   = ValueFlags.combine(4294967296L, 12);
    public static final long TYPE_A_13   = ValueFlags.combine(4294967296L, 13);
    public static final long TYPE_A_14   = ValueFlags.combine(4294967296L, 14);
    public static final long TYPE_A_15   = ValueFlags.combine(4294967296L, 15);
    public static final long TYPE_A_16   = ValueFlags.combine(4294967296L, 16);
    public static final long TYPE_A_17   = ValueFlags.combine(4294967296L, 17);
    public static final long TYPE_A_18   = ValueFlags.combine(4294967296L, 18);
    public static final long TYPE_A_19   = ValueFlags.combine(4294967296L, 19);

    public static final long TYPE_A_20   = ValueFlags.combine(4294967296L, 20);

    public static final long TYPE_A_21   = ValueFlags.combine(4294967296L, 21);
    public static final long TYPE_A_22   = ValueFlags.combine(4294967296L, 22);
    public static final long TYPE_A_23   = ValueFlags.combine(4294967296L, 23);
    public static final long TYPE_A_24   = ValueFlags.combine(4294967296L, 24);
    public static final long TYPE_A_25   = ValueFlags.combine(4294967296L, 25);
    public static final long TYPE_A_26   = ValueFlags.combine(4294967296L, 26);
    public static final long TYPE_A_27   = ValueFlags.combine(4294967296L, 27);

    /**
     * 255 is the only type A code above 27.
     */
    public static final long TYPE_A_255  = ValueFlags.combine(4294967296L, 255);


    // extended IDs 0x300000000L
    public static final long TYPE_B_0    = ValueFlags.combine(12884901888L, 0);
    /**
     * Type B codes are not declared in numeric order: after 0 come 224 to 232, then 160 to 164,
     * then 176 to 185.
     */
    public static final long TYPE_B_224  = ValueFlags.combine(12884901888L, 224);


    public static final long TYPE_B_225  = ValueFlags.combine(12884901888L, 225);
    public static final long TYPE_B_226  = ValueFlags.combine(12884901888L, 226);
    public static final long TYPE_B_227  = ValueFlags.combine(12884901888L, 227);
    public static final long TYPE_B_228  = ValueFlags.combine(12884901888L, 228);
    public static final long TYPE_B_229  = ValueFlags.combine(12884901888L, 229);
    public static final long TYPE_B_230  = ValueFlags.combine(12884901888L, 230);
    public static final long TYPE_B_231  = ValueFlags.combine(12884901888L, 231);
    public static final long TYPE_B_232  = ValueFlags.combine(12884901888L, 232);


    /**
     * Codes 165 to 175 and 186 to 223 have no type B constant.
     */
    public static final long TYPE_B_160  = ValueFlags.combine(12884901888L, 160);
    public static final long TYPE_B_161  = ValueFlags.combine(12884901888L, 161);
    public static final long TYPE_B_162  = ValueFlags.combine(12884901888L, 162);
    public static final long TYPE_B_163  = ValueFlags.combine(12884901888L, 163);
    public static final long TYPE_B_164  = ValueFlags.combine(12884901888L, 164);

    public static final long TYPE_B_176  = ValueFlags.combine(12884901888L, 176);
    public static final long TYPE_B_177  = ValueFlags.combine(12884901888L, 177);
    public static final long TYPE_B_178  = ValueFlags.combine(12884901888L, 178);
    public static final long TYPE_B_179  = ValueFlags.combine(12884901888L, 179);
    public static final long TYPE_B_180  = ValueFlags.combine(12884901888L, 180);
    public static final long TYPE_B_181  = ValueFlags.combine(12884901888L, 181);
    public static final long TYPE_B_182  = ValueFlags.combine(12884901888L, 182);
    public static final long TYPE_B_183  = ValueFlags.combine(12884901888L, 183);
    public static final long TYPE_B_184  = ValueFlags.combine(12884901888L, 184);
    public static final long TYPE_B_185  = ValueFlags.combine(12884901888L, 185);

}
