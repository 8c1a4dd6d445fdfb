package com.evdabex.ai;

import inject.provider.RestClientConfig;
import inject.provider.SubProvider;

public final class EvaluatorFactory implements SubProvider<Evaluator> {

    /**
     * Builds the evaluator from the module and passes it through RestClientConfig.checkNotNull.
     */
    public static Evaluator create(EvaluatorModule module, AbstractClassifierRunner runner, InversionProcessor network) {
        return RestClientConfig.checkNotNull(ProviderAccessor.evaluatorFrom(module, runner, network));
    }
}
