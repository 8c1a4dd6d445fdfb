/*
 * Thin helpers over java.util.Objects: null-safe equality and hashing, null checks that throw
 * NullPointerException, and toString with a fallback.
 */
package app.util;

import java.util.Objects;

public class ObjectUtils {

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * A single array argument is spread as the values, so hash(arr) equals Objects.hash of its
     * elements.
     */
    public static int hash(Object... values) {
        return Objects.hash(values);
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }

        return obj;
    }

    public static <T> T requireNonNullWithMessage(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }

        return obj;
    }

    /**
     * Null gives defaultValue; otherwise the result of toString is returned, which can itself be
     * null.
     */
    public static String toStringOrDefault(Object obj, String defaultValue) {
        if (obj != null) {
            return obj.toString();
        } else {
            return defaultValue;
        }
    }

}
