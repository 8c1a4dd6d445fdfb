/*
 * Wraps four JNI entry points in Java methods that pass their arguments through unchanged and
 * return the native result directly. Median beats can be taken from each recording and then
 * correlated, or correlation can run straight from two ECG ZIP paths. The native methods throw
 * UnsatisfiedLinkError until a library supplying them is loaded, which LibraryLoader.loadLibrary
 * attempts.
 */
package com.evdabex.kardia_guard;

import java.util.List;

public class Executor {

    public native Result nativeEvaluateCorrelation(String cpuZIPPath, String mobileZIPPath, boolean handlePoorSignalCard, boolean handlePoorSignalMobile);
    public native Result nativeMedianBeatCorrelation(List<Number> cpuBeats, List<Number> mobileBeats);
    public native List<Number> nativeMedianBeats(String ecgZIPPath, boolean isCardSignal);
    public native String nativeVersion();

    public String version() {
        return nativeVersion();
    }

    public List<Number> medianBeats(String ecgZIPPath, boolean isPoorSignal) {
        return nativeMedianBeats(ecgZIPPath, isPoorSignal);
    }

    public Result evaluateCorrelation(List<Number> cpuRecordingMedianBeat, List<Number> mobileRecordingMedianBeat) {
        return nativeMedianBeatCorrelation(cpuRecordingMedianBeat, mobileRecordingMedianBeat);
    }

    /**
     * This overload works from ZIP paths and takes a separate poor-signal flag for each recording.
     */
    public Result evaluateCorrelation(String cpuZIPPath, String mobileZIPPath, boolean handlePoorSignalCard, boolean handlePoorSignalMobile) {
        return nativeEvaluateCorrelation(cpuZIPPath, mobileZIPPath, handlePoorSignalCard, handlePoorSignalMobile);
    }
}
