package com.evdabex.ai;

/**
 * Main interface to perform an evaluation on a raw 'enhanced' input.
 */
public interface Evaluator {

    /**
     * Takes the paths of the raw and enhanced ATC recordings. Implementations may throw any
     * exception.
     */
    EvaluationResult evaluate(String rawAtcPath, String enhancedAtcPath) throws Exception;
}
