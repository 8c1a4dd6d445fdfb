package com.evdabex.ecg.record;

import dagger.internal.Preconditions;
import inject.provider.SubProvider;

/**
 * Every get() calls source.create() again and passes the result through Preconditions.checkNotNullFromProvides; no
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
        return Preconditions.checkNotNullFromProvides(source.create());
    }

    @Override
    public EcgSession get() {
        return provide(source);
    }
}
