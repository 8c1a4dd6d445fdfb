/*
 * Holds one recording's evaluation outcome. Fixed header fields are set once by createForEcgFile,
 * and a per-class map of EvaluationData grows as stages run. createForEcgFile opens both the raw
 * and enhanced files to derive the uuid, lead configuration and lead 1 sample count, and stamps
 * the creation time. Evaluators then add stage output with putData and read earlier stages' output
 * with getData, keyed by concrete class.
 */
package com.evdabex.ai;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

import ecgfile.EcgFileReader;

import device.LeadsConfig;

import logging.Logger2;

/**
 * Result of an {@link Evaluator} decision process.
 * See {@link #evaluationData} field for data types
 */
public class EvaluationResult implements Serializable {

    public final String rawAtcPath;
    public final String enhancedAtcPath;

    public final String recordingUuid;
    public final LeadsConfig leadsConfig;
    public final float averageHeartRate;
    public final AlgorithmDetermination finalDetermination;
    public final int lead1SampleCount;
    public final DateTime recordingDate;
    public final boolean mainsNoiseDetected;
    //Evaluation Data
    //This will only contain one of these per type {@link EvaluationData}
    private final Map<Class<? extends EvaluationData>, EvaluationData<?>> evaluationData;

    /**
     * Private; the only way to build one is createForEcgFile, which derives the file-based fields.
     */
    private EvaluationResult(String rawAtcPath, String enhancedAtcPath, AlgorithmDetermination finalDeterminatino, String recordingUuid, LeadsConfig leadsConfig, DateTime recordingDate, float averageHeartRate, int lead1SampleCount, boolean mainsNoiseDetected, Collection<EvaluationData<?>> data) {
        this.rawAtcPath = rawAtcPath;
        this.enhancedAtcPath = enhancedAtcPath;
        this.recordingUuid = recordingUuid;
        this.leadsConfig = leadsConfig;
        this.averageHeartRate = averageHeartRate;
        this.lead1SampleCount = lead1SampleCount;
        this.recordingDate = recordingDate;
        this.finalDetermination = finalDeterminatino;
        this.mainsNoiseDetected = mainsNoiseDetected;
        // A fresh map is built, so the caller's collection is copied entry by entry and not kept.
        this.evaluationData = new HashMap<Class<? extends EvaluationData>, EvaluationData<?>>();
        storeEvaluationData(evaluationData, data);
    }

    /**
     * Each entry is keyed by its runtime class. Of two data of the same class, the later one wins.
     * A null collection leaves the map empty, and each element must be non-null for getClass.
     */
    private void storeEvaluationData(Map<Class<? extends EvaluationData>, EvaluationData<?>> evaluationData, Collection<EvaluationData<?>> data) {
        if (data != null) {
            for (EvaluationData<?> evaluationDatum : data) {
                evaluationData.put(evaluationDatum.getClass(), evaluationDatum);
            }
        }
    }

    public static EvaluationResult createForEcgFile(
            String rawAtcPath,
            String enhancedAtcPath,
            AlgorithmDetermination finalDetermination,
            float averageHeartRate,
            boolean mainsNoiseDetected,
            Collection<EvaluationData<?>> data) throws IOException {
        String recordingUuid;
        Logger2.warn("Inside createForEcgFile evaluationResult");
        try (EcgFileReader rawReader = new EcgFileReader();
             EcgFileReader enhanceReader = new EcgFileReader() ) {

            // Both files are opened before the check so the message reports each outcome, for
            // example "Raw? true Enhanced? false".
            boolean rOpen = rawReader.open(new File(rawAtcPath));
            boolean eOpen = enhanceReader.open(new File(enhancedAtcPath));

            if (!rOpen || !eOpen) {
                throw new IOException(String.format("Couldn't open ATC files.  Raw? %b Enhanced? %b", rOpen, eOpen));
            }


            // The uuid comes from the raw file's info, not the enhanced one.
            recordingUuid = rawReader.info.recordingUuid;

            // Lead configuration comes from the raw file: SINGLE only when lead 2 has exactly 0
            // samples, otherwise SIX.
            LeadsConfig leadsConfig = rawReader.sampleCount(EcgFileReader.Lead.LEAD_2) == 0 ? LeadsConfig.SINGLE : LeadsConfig.SIX;

            // A narrowing cast from long; counts above Integer.MAX_VALUE would not fit.
            int lead1SampleCount = (int) rawReader.sampleCount(EcgFileReader.Lead.LEAD_1);

            // recordingDate is the moment this result is created, not a timestamp read from the
            // file.
            DateTime now = DateTime.now();
            Logger2.warn("Inside createForEcgFile before creating evaluationResult");
            // Stored paths are taken from each reader's file and made absolute, so relative input
            // paths are not kept as given.
            return new EvaluationResult(rawReader.file.getAbsolutePath(),
                    enhanceReader.file.getAbsolutePath(),
                    finalDetermination, recordingUuid, leadsConfig, now, averageHeartRate, lead1SampleCount, mainsNoiseDetected, data);

        }
    }

    /**
     * Replaces any existing data of the same concrete class.
     */
    public void putData(EvaluationData<?> data) {
        evaluationData.put(data.getClass(), data);
    }

    /**
     * Returns the HashMap's values view in no fixed order; it reflects later putData calls.
     */
    public Collection<EvaluationData<?>> getAllData() {
        return evaluationData.values();
    }

    /**
     * Matches on the exact class only, so data stored as a subclass is not found under its
     * superclass; a missing entry gives null. The unchecked cast holds because every key is its
     * value's own class.
     */
    public <Data extends EvaluationData<?>> Data getData(Class<Data> dataClass) {
        if (evaluationData.containsKey(dataClass)) {
            return (Data) evaluationData.get(dataClass);
        }
        return null;
    }

    @Override
    public String toString() {
        return "EvaluationResult{" +
                "rawAtcPath='" + rawAtcPath + '\'' +
                ", enhancedAtcPath='" + enhancedAtcPath + '\'' +
                ", recordingUuid='" + recordingUuid + '\'' +
                ", leadsConfig=" + leadsConfig +
                ", averageHeartRate=" + averageHeartRate +
                ", finalDetermination=" + finalDetermination +
                ", lead1SampleCount=" + lead1SampleCount +
                ", recordingDate=" + recordingDate +
                ", mainsNoiseDetected=" + mainsNoiseDetected +
                ", evaluationData=" + evaluationData +
                '}';
    }
}
