/*
 * Dagger factory that creates a new EcgUtils on every call, with no caching.
 */
package com.evdabex.ecg.record;

import dagger.internal.Factory;

public final class EcgUtilsFactory implements Factory<EcgUtils> {

    public static EcgUtils create() {
        return new EcgUtils();
    }

    @Override
    public EcgUtils get() {
        return create();
    }
}
