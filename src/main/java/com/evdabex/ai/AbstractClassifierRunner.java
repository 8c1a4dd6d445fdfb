/*
 * Runs a KardiaAI Classifier over an ECG file or an in-memory millivolt signal and packs its
 * output into a ClassifierData wrapped in a RunResult. Subclasses choose the classifier through
 * createClassifier and the label through versionLabel. Both entry points call createClassifier
 * afresh and then share buildResult, which converts the average beat, beats and intervals into
 * plain lists and parses the library version string. A failure during the file run becomes an
 * error RunResult with a NO_ANALYSIS determination rather than an exception.
 */
package com.evdabex.ai;

import android.text.TextUtils;

import com.evdabex.ecgcore.BeatAnnotation;
import com.evdabex.ecgcore.BeatSeries;
import com.evdabex.ecgcore.ECGSignal;
import com.evdabex.ecgcore.ECGSignalMV;
import com.evdabex.ecgcore.Interval;
import com.evdabex.ecgcore.IntervalSeries;
import com.evdabex.ecgcore.MainsFrequency;
import com.evdabex.kardia_ai.Classifier;
import com.evdabex.kardia_ai.ClassifierResult;

import ecgfile.EcgFileReader;
import logging.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public abstract class AbstractClassifierRunner {

    /**
     * Turns each beat into a two-element list [offset, beat type code] in series order; a null or
     * empty series yields null rather than an empty list, so the setter receives null.
     */
    private List<List<Integer>> beatsToLists(BeatSeries beatSeries) {
        if (beatSeries != null && beatSeries.length() > 0) {
            List<List<Integer>> beats = new ArrayList<>(beatSeries.length());
            for (BeatAnnotation beat : beatSeries.beatAnnotations()) {
                List<Integer> atcBeat = new ArrayList<>();
                atcBeat.add(beat.offset());
                atcBeat.add(beat.beatType().code);
                beats.add(atcBeat);
            }
            return beats;
        }
        return null;
    }

    /**
     * Copies the ATC samples into a list of Shorts and returns null when the signal is null, empty
     * or all zero; for example, samples [0, 0, 0] give null while [0, 5, 0] are kept.
     */
    private List<Short> averageBeatToLists(ECGSignal averageBeats) {
        if (averageBeats != null && averageBeats.length() > 0) {
            List<Short> list = IntStream.range(0, averageBeats.length())
                    .mapToObj(value -> sampleAt(averageBeats, value))
                    .collect(Collectors.toList());
            if (!list.stream().allMatch(value -> isZeroSample(value))) {
                return list;
            }
        }
        return null;
    }

    /**
     * Turns each interval into [start, length]; null or empty input yields null.
     */
    private List<List<Integer>> intervalsToLists(IntervalSeries intervals) {
        if (intervals != null && intervals.length() > 0) {
            List<List<Integer>> atcIntervals = new ArrayList<>(intervals.length());
            for (Interval interval : intervals.intervals()) {
                List<Integer> atcInterval = new ArrayList<>();
                atcInterval.add(interval.start());
                atcInterval.add(interval.length());
                atcIntervals.add(atcInterval);
            }
            return atcIntervals;
        }
        return null;
    }

    private static boolean isZeroSample(Short value) {
        return value == 0;
    }

    private static Short sampleAt(ECGSignal signal, int index) {
        return signal.getATCSamples()[index];
    }

    /**
     * Outcome of one run, successful when errorMessage is null, in which case heartRate holds the
     * classifier's rate; the error constructor forces heartRate to 0 but still carries the data,
     * so callers can read its determination.
     */
    public static class RunResult {
        public final ClassifierData data;
        public final int heartRate;
        public final String errorMessage;

        /**
         * Initialized run result.
         * @param data result data
         * @param heartRate calculated heart rate
         */
        public RunResult(ClassifierData data, int heartRate) {
            this.data = data;
            this.heartRate = heartRate;
            this.errorMessage = null;
        }

        public RunResult(String errorMessage, ClassifierData data) {
            this.errorMessage = errorMessage;
            this.heartRate = 0;
            this.data = data;
        }

        public boolean isSuccess() {
            return this.errorMessage == null;
        }

        @Override
        public String toString() {
            return "RunResult{" +
                    "result=" + data +
                    ", hr=" + heartRate +
                    ", errorMsg='" + errorMessage + '\'' +
                    '}';
        }
    }

    protected abstract Classifier createClassifier();

    protected abstract String versionLabel();

    /**
     * The reader is opened only to get the lead-1 sample count; the classifier reads the file
     * itself from its absolute path. Any exception from opening, classifying or building is caught
     * and turned into an error result with NO_ANALYSIS and the fixed fallback version 2.0.9.
     */
    public RunResult classifyFile(File ecgFactory) {
        Classifier classifier = createClassifier();
        try {
            try (EcgFileReader ecgFile = new EcgFileReader()) {
                ecgFile.open(ecgFactory);
                ClassifierResult classifierResult = classifier.determinationFromFile(ecgFactory.getAbsolutePath());
                Logger2.debug("classify(): Ran with final result %s", classifierResult);

                long sampleCount = ecgFile.sampleCount(EcgFileReader.Lead.LEAD_1);
                return buildResult(classifierResult, (int)sampleCount);
            }
        } catch (Exception e) {
            Logger2.error(e, "Could not run KardiaAI Classifier");
            ClassifierData result = new ClassifierData();

            result.setKardiaAiVersionMajor("2");
            result.setKardiaAiVersionMinor("0");
            result.setKardiaAiVersionRev("9");

            ClassifierData.Result resultInfo = new ClassifierData.Result();
            result.result = resultInfo;
            resultInfo.setDetermination(AlgorithmDetermination.NO_ANALYSIS);
            // Falls back to toString because getMessage can be null; toString is never null, so
            // this result always reports isSuccess false.
            return new RunResult(e.getMessage() != null ? e.getMessage() : e.toString(), result);
        }
    }

    /**
     * There is no exception handling here, so anything the classifier throws reaches the caller
     * instead of becoming an error result.
     */
    public RunResult classifySignal(double[] signalData, int numSamples, int sampleRate, MainsFrequency mains) {
        Classifier classifier = createClassifier();
        ClassifierResult classifierResult = classifier.determinationFromSignal(new ECGSignalMV(signalData, sampleRate), mains);
        return buildResult(classifierResult, numSamples);
    }

    protected RunResult buildResult(ClassifierResult classifierResult, int numSamples) {
        // The modifier is mapped once and used both for the determination and for the stored
        // modifier; fromModifier gives null for modifiers it does not list.
        RhythmModifier rhythmModifier = RhythmModifier.fromModifier(classifierResult.getModifier());
        ClassifierData result = new ClassifierData(
                AlgorithmDetermination.fromKardiaAiDetermination(
                        classifierResult.getDetermination(),
                        rhythmModifier),
                rhythmModifier, versionLabel());

        // Each of the three conversions is guarded on its own, so a failure in one only logs a
        // warning and leaves that field unset while the others are still filled.
        try {
            result.setAverageBeat(averageBeatToLists(classifierResult.getAverageBeat()));
        } catch (Exception e) {
            Logger2.warn("classify() getAverageBeat failed: %s", e.getMessage());
        }
        try {
            result.setBeats(beatsToLists(classifierResult.getBeats()));
        } catch (Exception e) {
            Logger2.warn("classify() beatSeries failed: %s", e.getMessage());
        }
        try {
            result.setIntervals(intervalsToLists(classifierResult.getIntervals()));
        } catch (Exception e) {
            Logger2.warn("classify() intervals failed: %s", e.getMessage());
        }

        String kardiaAiVersion = classifierResult.getVersion();

        Logger2.debug("classify() kardiaAiVersion: %s", kardiaAiVersion);

        try {
            if (!TextUtils.isEmpty(kardiaAiVersion)) {
                Logger2.debug("Kardia AI version: %s", kardiaAiVersion);
                // major.minor.rev, the revision may carry a suffix after a space
                String[] version = kardiaAiVersion.split("\\.");
                // Example: "2.1.3 beta" splits into ["2", "1", "3 beta"] and the revision becomes
                // "3"; a string with fewer than three parts, such as "2.1", throws
                // ArrayIndexOutOfBoundsException, which the catch below turns into the 2.0.9
                // fallback.
                result.setKardiaAiVersionMajor(version[0]);
                result.setKardiaAiVersionMinor(version[1]);
                result.setKardiaAiVersionRev(version[2].split(" ")[0]);
            } else {
                Logger2.info("Kardia AI version! is empty %s", kardiaAiVersion);
                result.setKardiaAiVersionMajor("2");
                result.setKardiaAiVersionMinor("0");
                result.setKardiaAiVersionRev("9");
            }
        } catch (Exception e) {
            Logger2.report(e, "Couldn't parse Kardia AI version! %s", kardiaAiVersion);
            result.setKardiaAiVersionMajor("2");
            result.setKardiaAiVersionMinor("0");
            result.setKardiaAiVersionRev("9");
        }

        int heartRate = classifierResult.getHeartRate();
        result.setInverted(classifierResult.isInverted());
        // A classifier-reported error still returns the built data, but the error constructor
        // drops heartRate to 0.
        if (classifierResult.getError() != null) {
            Logger2.info("classify() failed: %s", classifierResult.getError());
            return new RunResult(classifierResult.getError(), result);
        } else {
            return new RunResult(result, heartRate);
        }
    }

}
