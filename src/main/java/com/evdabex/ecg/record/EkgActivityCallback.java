/*
 * Declares one callback that passes the ConsumerEkgActivity instance to an implementer.
 */
package com.evdabex.ecg.record;

public interface EkgActivityCallback {
    void onActivityReady(ConsumerEkgActivity activity);
}
