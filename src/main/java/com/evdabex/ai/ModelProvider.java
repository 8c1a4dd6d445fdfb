/*
 * Supplies the classifier runner; EvaluatorComponentFactory passes it to RunnerFactory.
 */
package com.evdabex.ai;

public interface ModelProvider {
    public AbstractClassifierRunner getModel();
}
