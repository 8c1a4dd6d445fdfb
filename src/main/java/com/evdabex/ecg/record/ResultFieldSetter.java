/*
 * Static helper that assigns a session directly to the result holder's source field.
 */
package com.evdabex.ecg.record;

public final class ResultFieldSetter {
    public static void setHolderSource(ResultHolder instance, EcgSession source) {
        instance.source = source;
    }
}
