package com.evdabex.api;

/**
 * Told once when an SDK initialisation finishes, successfully or not.
 */
public interface InitListener {
    void onInitComplete();

    void onInitError(Throwable e);
}
