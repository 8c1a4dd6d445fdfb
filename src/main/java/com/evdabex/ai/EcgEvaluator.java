/*
 * Runs the classifier stage through a ClassifierRecordingEvaluator and then, in the same pass, an
 * identity check over lead 1 of the enhanced recording. The enhanced file stays open for the whole
 * evaluation. It supplies the lead 2 sample count and the lead 1 samples for the identity step.
 * The identity step reads the ClassifierData and InversionData produced by the first stage and
 * adds an IdentityData to the same EvaluationResult. It is skipped entirely when the classifier
 * produced nothing.
 */
package com.evdabex.ai;

import android.content.Context;

import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.ai.IdentityData;

import java.io.File;
import java.io.IOException;

import com.evdabex.telekardia.utils.AppUtils;

import ecgfile.EcgFileReader;

import app.identity.IdentityClassifier;

import device.LeadsConfig;

import logging.Logger2;

import storage.FileStorage;

/**
 * Evaluates a Recording with the classifier and then with the Identity Model.
 * <p>
 * The identity model only runs when inversion data is present, identity is enabled
 * in the user profile and the recording is neither too long nor too short.
 */
public class EcgEvaluator implements Evaluator {

    /**
     * Sole producer of the ClassifierData and InversionData that runNeuralSuite later reads;
     * identity only ever adds IdentityData.
     */
    private final ClassifierRecordingEvaluator recordingEvaluator;
    private final IdentityClassifier identityClassifier;

    /**
     * Package-private so an identity classifier can be injected directly; create builds one from
     * the context instead.
     */
    EcgEvaluator(AbstractClassifierRunner classifier, IdentityClassifier identityClassifier, InversionProcessor inversionProcessor) {
        this.identityClassifier = identityClassifier;
        this.recordingEvaluator = new ClassifierRecordingEvaluator(classifier, inversionProcessor);
    }

    public static EcgEvaluator create(Context context, AbstractClassifierRunner classifier, InversionProcessor inversionProcessor) {
        IdentityClassifier identityClassifier = IdentityClassifier.create(context);
        return new EcgEvaluator(classifier, identityClassifier, inversionProcessor);
    }

    @Override
    public EvaluationResult evaluate(String rawAtcPath, String enhancedAtcPath) throws IOException {

        EvaluationResult evaluationResult;
        // try-with-resources closes the reader on every exit, including the early return and any
        // IOException.
        try (EcgFileReader reader = new EcgFileReader()) {
            if (!reader.open(new File(enhancedAtcPath))) {
                throw new IOException("could not open Enhanced File");
            }
            ClassifierRecordingEvaluator evaluator = recordingEvaluator;

            evaluationResult = evaluator.evaluate(rawAtcPath, enhancedAtcPath);
            ClassifierData classifierData = evaluationResult.getData(ClassifierData.class);

            // Without classifier data there is no determination to screen, so the partial result
            // is returned as is.
            if (classifierData == null) {
                Logger2.warn("evaluateRecordedEcg: Classifier failed.  Skipping the rest");
                return evaluationResult;
            }

            // Any lead 2 samples select LeadsConfig.SIX; zero samples select SINGLE.
            long lead2Samples = reader.sampleCount(EcgFileReader.Lead.LEAD_2);

            runNeuralSuite(reader, evaluationResult, lead2Samples > 0 ? LeadsConfig.SIX : LeadsConfig.SINGLE);
        }

        return evaluationResult;
    }

    private void runNeuralSuite(EcgFileReader reader, EvaluationResult evaluationResult, LeadsConfig leadsConfig) throws IOException {
        // Only lead 1 feeds identity. It is resampled from the file header's sample rate before
        // use.
        double[] samples = AppUtils.toDoubleArray(reader.readLead(EcgFileReader.Lead.LEAD_1));
        samples = FileStorage.resample(samples, reader.header.sampleRate);

        // The user profile is loaded again on every evaluation, so an identity setting changed
        // between recordings takes effect.
        UserProfile profile = new UserProfile().load2();
        ClassifierData classifierData = evaluationResult.getData(ClassifierData.class);
        InversionData inversionData = evaluationResult.getData(InversionData.class);

        if (inversionData != null && profile.identityEnabled) {
            // classifierData is non-null here, because evaluate already returned when it was
            // missing.
            if (classifierData.getResult().getDetermination() == AlgorithmDetermination.LONG ||
                    classifierData.getResult().getDetermination() == AlgorithmDetermination.SHORT) {
                return;
            }

            // Only a value of exactly 1 means inverted; for example, 0 or 2 keep the samples
            // unchanged.
            boolean inverted = inversionData.getResult().getValue() == 1;

            IdentityClassifier.RunResult identityResult = identityClassifier.identify(inverted ? AppUtils.invert(samples) : samples);
            Logger2.debug("runNeuralSuite: Ran identity : %s", identityResult);

            // 1 = success, 2 = model still training, anything else = failure
            switch (identityResult.status) {
                case 1:
                    // The identity result is stamped with a fixed version of "1", "0", "0",
                    // independent of the classifier's version.
                    IdentityData identityData = new IdentityData(identityResult.identityResult);
                    identityData.setKardiaAiVersionMajor("1");
                    identityData.setKardiaAiVersionMinor("0");
                    identityData.setKardiaAiVersionRev("0");
                    // putData keys on the concrete class, so this replaces any earlier
                    // IdentityData.
                    evaluationResult.putData(identityData);
                    break;
                case 2:
                   Logger2.debug("Identity Model still training");
                    break;
                default:
                   Logger2.warn("Failed to run the identity network: %s", identityResult);
                    break;
            }
        }
    }
}
