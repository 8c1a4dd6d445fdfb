/*
 * Static helpers, each forwarding to one call: ModelProvider.getModel,
 * EvaluatorModule.createEvaluator and InferenceProvider.getInference, used by the three factories.
 */
package com.evdabex.ai;

abstract class ProviderAccessor {
    static AbstractClassifierRunner runnerFrom(ModelProvider provider) {
        return provider.getModel();
    }

    static Evaluator evaluatorFrom(EvaluatorModule module, AbstractClassifierRunner runner, InversionProcessor network) {
        return module.createEvaluator(runner, network);
    }

    static InversionProcessor networkFrom(InferenceProvider provider) {
        return provider.getInference();
    }
}
