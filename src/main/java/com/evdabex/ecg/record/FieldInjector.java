package com.evdabex.ecg.record;

/**
 * Sets injected fields on a {@link InjectableTarget} instance.
 */
public final class FieldInjector {
    /**
     * The target must be an InjectableTarget, or the cast throws ClassCastException.
     */
    public static void injectSession(Object target, EcgSession value) {
        ((InjectableTarget) target).session = value;
    }
    public static void injectUtils(Object target, EcgUtils value) {
        ((InjectableTarget) target).utils = value;
    }
}
