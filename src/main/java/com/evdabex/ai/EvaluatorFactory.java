/*
 * Provides Evaluator instances: each get() pulls a runner and a network from their providers and
 * hands them to the EvaluatorModule. A null evaluator is rejected by
 * Preconditions.checkNotNullFromProvides, which throws instead of returning null.
 */
package com.evdabex.ai;

import dagger.internal.Preconditions;
import inject.provider.SubProvider;

public final class EvaluatorFactory implements SubProvider<Evaluator> {

    private final EvaluatorModule module;
    private final javax.inject.Provider<AbstractClassifierRunner> runner;
    private final javax.inject.Provider<InversionProcessor> network;

    public EvaluatorFactory(EvaluatorModule module, javax.inject.Provider<AbstractClassifierRunner> runner,
                            javax.inject.Provider<InversionProcessor> network) {
        this.module = module;
        this.runner = runner;
        this.network = network;
    }

    @Override
    public Evaluator get() {
        // Nothing is cached here, so the providers and the module are asked again on every call.
        return create(module, runner.get(), network.get());
    }

    /**
     * Builds the evaluator from the module and passes it through Preconditions.checkNotNullFromProvides.
     */
    public static Evaluator create(EvaluatorModule module, AbstractClassifierRunner runner, InversionProcessor network) {
        return Preconditions.checkNotNullFromProvides(ProviderAccessor.evaluatorFrom(module, runner, network));
    }
}
