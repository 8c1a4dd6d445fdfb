/*
 * Runner whose classifier is chosen from the recording_classifier shared preference, read again on
 * every createClassifier, buildResult and versionLabel call. The three named values select
 * AlgSuite, KardiaAI v1 or KardiaAI v2, and "Default" or any unknown name falls back to KardiaAI
 * v2. After the shared result building, the probability is cleared for every type except v2, and
 * the version label is set from the current type.
 */
package com.evdabex.ai;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evdabex.kardia_ai.Classifier;
import com.evdabex.kardia_ai.ClassifierResult;

import logging.Logger2;

public class PreferenceClassifierRunner extends AbstractClassifierRunner {

    private final Context appContext;

    public PreferenceClassifierRunner(Context context) {
        this.appContext = context.getApplicationContext();
    }

    ////////  Config  ////////////////////////////////////////////////////

    private enum ClassifierType {
        /**
         * Each constant carries a factory, so every call to create() builds a new Classifier.
         */
        ALG_SUITE(() -> createAlgSuite()),
        KARDIA_AI_v1(() -> createKardiaV1()),
        KARDIA_AI_v2(Classifier::new);

        private final functions.Producer<Classifier> factory;

        ClassifierType(functions.Producer<Classifier> factory) {
            this.factory = factory;
        }

        public Classifier create() {
            return factory.call();
        }

        private static Classifier createAlgSuite() {
            return new Classifier(true, true);
        }

        private static Classifier createKardiaV1() {
            return new Classifier(false, true);
        }
    }

    private ClassifierType currentClassifierType() {
        // A missing preference reads as "Default"; the value is read on each call with no caching,
        // so a change to the preference takes effect on the next run.
        String classifierName = PreferenceManager.getDefaultSharedPreferences(this.appContext).getString("recording_classifier", "Default");
        switch (classifierName) {
            case "Default":
                return defaultClassifierType();
            case "KardiaAI v2":
                return ClassifierType.KARDIA_AI_v2;
            case "KardiaAI v1":
                return ClassifierType.KARDIA_AI_v1;
            case "AlgSuite":
                return ClassifierType.ALG_SUITE;
            default:
                return defaultClassifierType();
        }
    }

    private ClassifierType defaultClassifierType() {
        return ClassifierType.KARDIA_AI_v2;
    }

    ////////  Overrides  ///////////////////////////////////////////////////////////////////////

    @Override
    protected Classifier createClassifier() {
        Classifier classifier = currentClassifierType().create();
        Logger2.debug("!! createClassifier KAIv2");
        return classifier;
    }

    /**
     * Removes the probability unless the KardiaAI v2 classifier is used, and sets the version label.
     */
    @Override
    protected RunResult buildResult(ClassifierResult result, int sampleCount) {
        RunResult runResult = super.buildResult(result, sampleCount);
        // Only KardiaAI v2 results keep their probability; for v1 and AlgSuite it is set to null.
        if (currentClassifierType() != ClassifierType.KARDIA_AI_v2) {
            runResult.data.getResult().setProbability(null);
        }
        runResult.data.getResult().setVersionLabel(versionLabel());
        return runResult;
    }

    @Override
    protected String versionLabel() {
        // AlgSuite has no label here and yields null.
        switch (currentClassifierType()) {
            case KARDIA_AI_v1:
                return "KAIv1";
            case KARDIA_AI_v2:
                return "KAIv2";
            default:
                return null;
        }
    }
}
