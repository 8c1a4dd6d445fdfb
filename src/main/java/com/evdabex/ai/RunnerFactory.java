/*
 * Provides the classifier runner: each get() asks the ModelProvider again through ProviderAccessor
 * and throws through Preconditions.checkNotNullFromProvides if it returns null; nothing is cached.
 */
package com.evdabex.ai;

import dagger.internal.Preconditions;
import inject.provider.SubProvider;

public final class RunnerFactory implements SubProvider<AbstractClassifierRunner> {

    private final ModelProvider provider;

    public RunnerFactory(ModelProvider provider) {
        this.provider = provider;
    }

    @Override
    public AbstractClassifierRunner get() {
        return create(provider);
    }

    /**
     * Asks the provider for the runner and passes it through Preconditions.checkNotNullFromProvides.
     */
    public static AbstractClassifierRunner create(ModelProvider provider) {
        return Preconditions.checkNotNullFromProvides(ProviderAccessor.runnerFrom(provider));
    }
}
