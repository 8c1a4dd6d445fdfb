package com.evdabex.ecg.record;

import inject.RestClientConfig;
import inject.provider.SubProvider;

/**
 * Every get() calls source.create() again and passes the result through RestClientConfig.wrap; no
 * session is cached here.
 */
public final class ProvidedDependencyFactory implements SubProvider<EcgSession> {

    private final EcgRecordFactory source;

    public ProvidedDependencyFactory(EcgRecordFactory source){
        this.source = source;
    }

    public static ProvidedDependencyFactory create(EcgRecordFactory source) {
        return new ProvidedDependencyFactory(source);
    }

    public static EcgSession provide(EcgRecordFactory source) {
        return RestClientConfig.wrap(source.create());
    }

    @Override
    public EcgSession get() {
        return provide(source);
    }
}
