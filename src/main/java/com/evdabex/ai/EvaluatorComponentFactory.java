/*
 * A hand-written component: a builder collects a model provider, an inference provider, an
 * evaluator module and a context, then verifies all four are set. The built component asks
 * RunnerFactory, NetworkFactory and EvaluatorFactory for each object on every call. getEvaluator
 * chains them, passing a runner and an inversion processor into the module.
 */
package com.evdabex.ai;

import android.content.Context;

import dagger.internal.Preconditions;

public final class EvaluatorComponentFactory  {
  /**
   * Returns a new builder on each call, so no configuration is shared between builds.
   */
  public static AiComponent.ComponentBuilder builder() {

    return new EvaluatorBuilder();
  }
  private static final class EvaluatorBuilder implements AiComponent.ComponentBuilder {
    private ModelProvider modelProvider;
    private InferenceProvider inferenceProvider;
    private EvaluatorModule evaluatorModule;

    private Context context;

    @Override
    public AiComponent build() {
      // Throws if any setter was never called; the context is required here even though
      // EvaluatorImpl never stores it.
      Preconditions.checkBuilderRequirement(modelProvider, ModelProvider.class);
      Preconditions.checkBuilderRequirement(inferenceProvider, InferenceProvider.class);
      Preconditions.checkBuilderRequirement(evaluatorModule, EvaluatorModule.class);

      Preconditions.checkBuilderRequirement(context, Context.class);
      return new EvaluatorImpl(modelProvider, inferenceProvider, evaluatorModule, context);
    }

    @Override
    public EvaluatorBuilder setContext(Context context) {
      // Rejects null when set, so build only ever fails for setters that were skipped.
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public EvaluatorBuilder setRunnerProvider(ModelProvider modelProvider) {
      this.modelProvider = Preconditions.checkNotNull(modelProvider);
      return this;
    }

    @Override
    public EvaluatorBuilder setEvaluatorFactory(EvaluatorModule evaluatorModule) {
      this.evaluatorModule = Preconditions.checkNotNull(evaluatorModule);
      return this;
    }

    @Override
    public EvaluatorBuilder setNetworkProvider(InferenceProvider inferenceProvider) {
      this.inferenceProvider = Preconditions.checkNotNull(inferenceProvider);
      return this;
    }

  }
  private static final class EvaluatorImpl implements AiComponent {
    private final EvaluatorImpl self = this;
    private final EvaluatorModule evaluatorModule;
    private final InferenceProvider inferenceProvider;
    private final ModelProvider modelProvider;

    private InversionProcessor getInference() {
      // Goes through NetworkFactory with the stored provider on every call rather than caching a
      // result.
      return NetworkFactory.create(inferenceProvider);
    }

    @Override
    public AbstractClassifierRunner getRunner() {
      return RunnerFactory.create(modelProvider);
    }

    @Override
    public Evaluator getEvaluator() {
      // Calls getRunner and getInference again on each request, so each evaluator gets whatever
      // those factories return at that moment.
      return EvaluatorFactory.create(
          evaluatorModule, getRunner(), getInference());
    }


    private EvaluatorImpl(ModelProvider modelProvider, InferenceProvider inferenceProvider, EvaluatorModule evaluatorModule, Context context) {

      this.evaluatorModule = evaluatorModule;
      this.inferenceProvider = inferenceProvider;
      this.modelProvider = modelProvider;
    }


  }
}
