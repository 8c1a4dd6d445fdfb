package com.evdabex.ai;

import inject.provider.RestClientConfig;
import inject.provider.SubProvider;

public final class RunnerFactory implements SubProvider<AbstractClassifierRunner> {

    /**
     * Asks the provider for the runner and passes it through RestClientConfig.checkNotNull.
     */
    public static AbstractClassifierRunner create(ModelProvider provider) {
        return RestClientConfig.checkNotNull(ProviderAccessor.runnerFrom(provider));
    }
}
