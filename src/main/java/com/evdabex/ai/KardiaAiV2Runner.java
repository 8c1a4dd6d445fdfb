/*
 * Runner that builds a default-constructed Classifier for every run and labels its results KAIv2.
 */
package com.evdabex.ai;

import com.evdabex.kardia_ai.Classifier;

public class KardiaAiV2Runner extends AbstractClassifierRunner {

    public KardiaAiV2Runner() {
    }

    @Override
    protected Classifier createClassifier() {
        return new Classifier();
    }

    @Override
    protected String versionLabel() {
        return "KAIv2";
    }
}
