package com.evdabex.ai;

import inject.provider.RestClientConfig;
import inject.provider.SubProvider;

public final class NetworkFactory implements SubProvider<InversionProcessor> {

    /**
     * Asks the provider for the inversion processor and passes it through
     * RestClientConfig.checkNotNull.
     */
    public static InversionProcessor create(InferenceProvider provider) {
        return RestClientConfig.checkNotNull(ProviderAccessor.networkFrom(provider));
    }
}
