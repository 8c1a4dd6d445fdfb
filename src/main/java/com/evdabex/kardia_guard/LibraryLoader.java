/*
 * Loads the native library once; a failure prints the error and leaves isLoaded false, so the next
 * call retries.
 */
package com.evdabex.kardia_guard;

public class LibraryLoader {

    private static boolean isLoaded;
    public static void loadLibrary() {
        if (!isLoaded) {
            try {
                System.loadLibrary("kardia_guard-lib");
                isLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }
}
