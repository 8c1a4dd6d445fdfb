/*
 * Holds one process-wide AiManager whose AiComponent is assembled from an AiManagerBuilder. The
 * builder keeps the application context and by default takes the runner and network from AiModule
 * calls and the evaluator from ClassifierRecordingEvaluator's constructor. install() builds the
 * component and publishes the instance, so getInstance returns null until install has been called.
 */
package com.evdabex.ai;

import android.content.Context;

public class AiManager {

    private static AiManager instance = null;

    private final AiComponent component;

    private AiManager(AiManagerBuilder builder) {
        component = buildComponent(builder);
    }

    private AiComponent buildComponent(AiManagerBuilder builder) {
        return EvaluatorComponentFactory.builder()
                .setContext(builder.appContext)
                .setEvaluatorFactory(builder.evaluatorFactory)
                .setRunnerProvider(builder.runnerProvider)
                .setNetworkProvider(builder.networkProvider)
                .build();
    }

    /**
     * Synchronized together with getInstance, so a reader sees either null or a fully built
     * manager; calling install again replaces the previous instance.
     */
    private static synchronized void setInstance(AiManagerBuilder builder) {
        instance = new AiManager(builder);
    }

    public static synchronized AiManager getInstance() {
        return instance;
    }

    public static AiManagerBuilder builder(Context context) {
        return new AiManagerBuilder(context);
    }

    public AiComponent getComponent() {
        return component;
    }

    public static class AiManagerBuilder {
        private final Context appContext;
        private ModelProvider runnerProvider;
        private InferenceProvider networkProvider;
        private EvaluatorModule evaluatorFactory;

        public AiManagerBuilder(Context context) {
            this.appContext = context.getApplicationContext();

            // The lambdas defer the AiModule calls until the component asks for a runner or
            // network, rather than making them when the builder is created.
            runnerProvider = () -> AiManagerBuilder.this.provideRunner();
            networkProvider = () -> AiManagerBuilder.this.provideNetwork();
            evaluatorFactory = ClassifierRecordingEvaluator::new;
        }

        private AbstractClassifierRunner provideRunner() {
            return AiModule.provideModel(appContext);
        }

        private InversionProcessor provideNetwork() {
            return AiModule.provideInference(appContext);
        }

        public void install() {
            AiManager.setInstance(this);
        }

        public AiManagerBuilder setRunnerProvider(ModelProvider runnerProvider) {
            this.runnerProvider = runnerProvider;
            return this;
        }

        public AiManagerBuilder setEvaluatorFactory(EvaluatorModule evaluatorFactory) {
            this.evaluatorFactory = evaluatorFactory;
            return this;
        }
    }
}
