/*
 * Declares one inject method that takes an EkgDataFragment target.
 */
package com.evdabex.aliveecg.trends;

public interface EkgDataFragmentInjector {
    void inject(EkgDataFragment target);
}
