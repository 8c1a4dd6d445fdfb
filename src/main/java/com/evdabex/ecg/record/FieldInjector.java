package com.evdabex.ecg.record;

/**
 * Sets injected fields on a {@link ViewIds} instance.
 */
public final class FieldInjector {
    /**
     * The target must be a ViewIds, or the cast throws ClassCastException.
     */
    public static void injectSession(Object target, EcgSession value) {
        ((ViewIds) target).session = value;
    }
    public static void injectUtils(Object target, EcgUtils value) {
        ((ViewIds) target).utils = value;
    }
}
