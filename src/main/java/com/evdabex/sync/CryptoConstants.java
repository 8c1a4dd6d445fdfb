/*
 * Holds the password characters that AccountHelper feeds into its key derivation.
 */
package com.evdabex.sync;

public class CryptoConstants {

    public static final char[] passwordChars = {};

}
