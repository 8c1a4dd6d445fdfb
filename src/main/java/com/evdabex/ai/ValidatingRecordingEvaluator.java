/*
 * Wraps ClassifierRecordingEvaluator and first checks that the enhanced file opens, so a bad path
 * fails with IOException before any classification. After delegating, it looks up ClassifierData
 * in the evaluation and only logs a warning when that is absent; the evaluation is returned
 * unchanged either way.
 */
package com.evdabex.ai;

import android.content.Context;

import ecgfile.EcgFileReader;
import logging.Logger2;

import java.io.File;
import java.io.IOException;

public class ValidatingRecordingEvaluator implements Evaluator {

    private final ClassifierRecordingEvaluator evaluator;

    ValidatingRecordingEvaluator(AbstractClassifierRunner runner, InversionProcessor network) {
        this.evaluator = new ClassifierRecordingEvaluator(runner, network);
    }

    public static ValidatingRecordingEvaluator create(Context context, AbstractClassifierRunner runner, InversionProcessor networkProcessor) {
        return new ValidatingRecordingEvaluator(runner, networkProcessor);
    }

    @Override
    public EvaluationResult evaluate(String rawEcg, String enhancedEcg) throws IOException {
        try (EcgFileReader enhancedReader = new EcgFileReader()) {
            // Make sure the enhanced file can be opened
            if (!enhancedReader.open(new File(enhancedEcg))) {
                throw new IOException("could not open Enhanced File");
            }
            // The delegate opens the enhanced file again with its own reader while this one is
            // still open.
            EvaluationResult evaluation = evaluator.evaluate(rawEcg, enhancedEcg);

            // validate
            ClassifierData result = evaluation.getData(ClassifierData.class);
            if (result == null) {
                Logger2.warn("evaluateRecordedEcg: Classifier failed.  Skipping the rest");
            }
            return evaluation;
        }
    }

}
