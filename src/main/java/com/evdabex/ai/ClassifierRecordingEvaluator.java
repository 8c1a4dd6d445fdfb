/*
 * Evaluates a recording pair: the runner classifies the raw file, and for single-lead recordings
 * lead 1 of the enhanced file also goes through the inversion network. Both readers are opened
 * first, so a missing file fails with IOException before any classification. The lead count comes
 * from whether the raw file has any lead-2 samples. The classifier's data is always first in the
 * result list, followed by the inversion data only when classification succeeded and inversion
 * returned a valid result.
 */
package com.evdabex.ai;

import device.LeadsConfig;
import ecgfile.EcgFileReader;
import logging.Logger2;
import storage.FileStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ClassifierRecordingEvaluator implements Evaluator {

    private final AbstractClassifierRunner runner;
    private final InversionProcessor network;

    public ClassifierRecordingEvaluator(AbstractClassifierRunner runner, InversionProcessor network) {
        this.runner = runner;
        this.network = network;
    }

    /**
     * Runs the {@code InversionProcessor} to get the evaluation of the file.
     *
     * @param enhanced an open enhanced file for reading
     * @param leads if single-lead
     * @return null if the inference fails, or can't run
     * @throws IOException
     */
    private InversionProcessor.Result runInversion(EcgFileReader enhanced, LeadsConfig leads) throws IOException {
        // Lead 1 is unwrapped and converted to millivolts with the header's sample rate before
        // inference; six-lead recordings skip inference and return null, and so does an invalid
        // inference result.
        short[] enhancedLead1 = enhanced.readLead(EcgFileReader.Lead.LEAD_1);
        double[] enhancedMV = FileStorage.toMillivolts(FileStorage.unwrap(enhancedLead1), enhanced.header.sampleRate);
        if (leads == LeadsConfig.SINGLE) {
            InversionProcessor.Result inversion = network.infer(enhancedMV);
            Logger2.debug("runNeuralSuite: Ran Inversion: %s", inversion);
            if (!inversion.isValid()) {
                Logger2.warn("Failed to run the inversion network: %s", inversion);
            }
            else {
                return inversion;
            }
        } else {
            Logger2.debug("runNeuralSuite: Didn't run inversion for recording with leads %s", leads);
        }
        return null;
    }

    @Override
    public EvaluationResult evaluate(String rawEcg, String enhancedEcg) throws IOException {
        try (EcgFileReader rawReader = new EcgFileReader(); EcgFileReader enhancedReader = new EcgFileReader()) {
            if (!rawReader.open(new File(rawEcg))) {
                throw new IOException(String.format("Failed to open Raw File %s", rawEcg));
            }

            if (!enhancedReader.open(new File(enhancedEcg))) {
                throw new IOException(String.format("Failed to open EF File %s", enhancedEcg));
            }

            // Any lead-2 sample marks the recording as six-lead; zero lead-2 samples means
            // single-lead.
            boolean isSixLead = rawReader.sampleCount(EcgFileReader.Lead.LEAD_2) > 0;
            LeadsConfig leadsConfig = isSixLead ? LeadsConfig.SIX : LeadsConfig.SINGLE;

            // classifyFile opens the raw file again through its own reader, and classifier errors
            // come back as a failed RunResult, not as an exception.
            AbstractClassifierRunner.RunResult classifierResult = runner.classifyFile(new File(rawEcg));
            Logger2.debug("evaluateRecordedEcg: Ran classifier: %s", classifierResult);

            List results = new ArrayList<>();
            if (classifierResult.isSuccess()) {
                results.add(classifierResult.data);
                InversionProcessor.Result inversion = runInversion(enhancedReader, leadsConfig);
                if (inversion != null && inversion.isValid()) {
                    results.add(inversion.data);
                }
                return EvaluationResult.createForEcgFile(rawReader.file.getPath(), enhancedReader.file.getPath(),
                        classifierResult.data.getResult().getDetermination(),
                        classifierResult.heartRate,
                        false,
                        results);
            } else {
                // On failure the determination still comes from the error data (NO_ANALYSIS when
                // classifyFile caught an exception), the heart rate is reported as 0, and
                // inversion is not attempted.
                results.add(classifierResult.data);
                Logger2.warn("evaluateRecordedEcg: Classifier failed: %s", classifierResult);
                return EvaluationResult.createForEcgFile(rawReader.file.getPath(), enhancedReader.file.getPath(),
                        classifierResult.data.getResult().getDetermination(),
                        0.0F,
                        false,
                        results);
            }
        }
    }

}
