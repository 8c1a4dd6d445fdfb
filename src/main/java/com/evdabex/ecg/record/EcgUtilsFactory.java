package com.evdabex.ecg.record;

import inject.provider.b_2;

public final class EcgUtilsFactory implements b_2<EcgUtils> {

    /**
     * Each call builds a fresh instance, which injects its own fields.
     */
    public static EcgUtils create() {
        return new EcgUtils();
    }
}
