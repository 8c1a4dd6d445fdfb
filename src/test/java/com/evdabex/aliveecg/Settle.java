package com.evdabex.aliveecg;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Lets the app's background work (saves, queries, requests) finish and reach the main thread. */
public final class Settle {
    /**
     * Runs the main looper, its clock 100 ms on at each step (for the app's timers), until the
     * condition holds, for at most 400 steps.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper for a second and a half, for work with nothing to wait on. */
    public static void briefly() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > end);
    }
}
