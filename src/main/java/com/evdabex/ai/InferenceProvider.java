/*
 * Supplies the InversionProcessor; EvaluatorComponentFactory passes it to NetworkFactory.
 */
package com.evdabex.ai;

public interface InferenceProvider {
    InversionProcessor getInference();
}
