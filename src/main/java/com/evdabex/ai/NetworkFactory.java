/*
 * Provides the inversion processor: each get() asks the InferenceProvider again through
 * ProviderAccessor and throws rather than return null; no instance is cached here.
 */
package com.evdabex.ai;

import dagger.internal.Preconditions;
import inject.provider.SubProvider;

public final class NetworkFactory implements SubProvider<InversionProcessor> {

    private final InferenceProvider provider;

    public NetworkFactory(InferenceProvider provider) {
        this.provider = provider;
    }

    @Override
    public InversionProcessor get() {
        return create(provider);
    }

    /**
     * Asks the provider for the inversion processor and passes it through
     * Preconditions.checkNotNullFromProvides.
     */
    public static InversionProcessor create(InferenceProvider provider) {
        return Preconditions.checkNotNullFromProvides(ProviderAccessor.networkFrom(provider));
    }
}
