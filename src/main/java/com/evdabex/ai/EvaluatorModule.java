/*
 * One-method factory that combines a classifier runner and an inversion processor into an
 * Evaluator.
 */
package com.evdabex.ai;

public interface EvaluatorModule {
    Evaluator createEvaluator(AbstractClassifierRunner classifier, InversionProcessor inversionProcessor);
}
