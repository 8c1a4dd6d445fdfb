package com.evdabex.api;

import com.evdabex.ai.AbstractClassifierRunner;

/**
 * The classifier that the SDK hands out, built on the configured runner.
 */
public class EkgAnalyzer {
    private final AbstractClassifierRunner runner;

    public EkgAnalyzer(AbstractClassifierRunner runner) {
        this.runner = runner;
    }
}
