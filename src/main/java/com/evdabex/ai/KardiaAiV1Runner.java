/*
 * Runner that builds a Classifier with the arguments (false, true) for every run and labels its
 * results KAIv1.
 */
package com.evdabex.ai;

import com.evdabex.kardia_ai.Classifier;

public class KardiaAiV1Runner extends AbstractClassifierRunner {

    public KardiaAiV1Runner() {
    }

    @Override
    protected Classifier createClassifier() {
        return new Classifier(false, true);
    }

    @Override
    protected String versionLabel() {
        return "KAIv1";
    }
}
