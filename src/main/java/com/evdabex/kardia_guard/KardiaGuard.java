/*
 * Stateless entry point that extracts ECG metrics from a file and correlates two metric sets. It
 * rejects null or empty arguments with IllegalArgumentException before making any native call.
 */
package com.evdabex.kardia_guard;

public class KardiaGuard {

    private final KardiaGuardJNI jniApi = new KardiaGuardJNI();

    public static String version() {
        // Each call builds a throwaway KardiaGuardJNI, but the native library loads only once,
        // when that class is first initialised.
        return new KardiaGuardJNI().version();
    }

    public CorrelationResult getCrossCorrelation(ECGMetrics ecgMetrics1, ECGMetrics ecgMetrics2) {
        if (ecgMetrics1 == null || ecgMetrics2 == null) {
            throw new IllegalArgumentException("ECGMetrics inputs cannot be null");
        }
        return jniApi.getCrossCorrelation(ecgMetrics1, ecgMetrics2);
    }

    public ECGMetrics getEcgMetrics(String atcFilePath, boolean isBaseline) {
        if (atcFilePath == null || atcFilePath.isEmpty()) {
            throw new IllegalArgumentException("ATC file path cannot be null or empty");
        }
        return jniApi.getEcgMetrics(atcFilePath, isBaseline);
    }
}
