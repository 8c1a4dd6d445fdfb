/*
 * Exposes the classifier runner and the evaluator, and declares the builder that takes an Android
 * context plus the runner, network and evaluator factories before build().
 */
package com.evdabex.ai;

import android.content.Context;

public interface AiComponent {
    AbstractClassifierRunner getRunner();
    Evaluator getEvaluator();

    interface ComponentBuilder {
        ComponentBuilder setContext(Context context);
        ComponentBuilder setRunnerProvider(ModelProvider runnerProvider);
        ComponentBuilder setNetworkProvider(InferenceProvider networkProvider);
        ComponentBuilder setEvaluatorFactory(EvaluatorModule evaluatorFactory);
        AiComponent build();
    }
}
