/*
 * Wraps one native alert-validation handle, built from a Config, and forwards each check to
 * KardiaGuardJNI along with that handle. Every check first confirms that nativePtr is nonzero.
 * close frees the handle and sets it to zero, so use the object in try-with-resources and make no
 * calls after close.
 */
package com.evdabex.kardia_guard;

/**
 * This class provide functions for KardiaGuard.
 *
 */
public class AlertValidator implements AutoCloseable {
    private final KardiaGuardJNI jniApi = new KardiaGuardJNI();
    /**
     * Zero means there is no handle: either close has run or createAlertValidator returned 0, and
     * in both cases every check throws IllegalStateException.
     */
    private long nativePtr;

    public AlertValidator(Config config) {
        nativePtr = jniApi.createAlertValidator(config);
    }

    private void checkPointer() {
        if (nativePtr == 0L) {
            throw new IllegalStateException("AlertValidator has been closed or not initialized.");
        }
    }

    public boolean checkHeartRate(double hrMean, double threshold) {
        checkPointer();
        return jniApi.checkHeartRate(nativePtr, hrMean, threshold);
    }

    @Override
    public void close() {
        // The zero check makes a second close do nothing, instead of freeing the same handle
        // twice.
        if (nativePtr != 0L) {
            jniApi.deleteAlertValidator(nativePtr);
            nativePtr = 0L;
        }
    }

    public boolean isFirstDetection(CorrelationResult correlation1, CorrelationResult correlation2) {
        checkPointer();
        return jniApi.isFirstDetection(nativePtr, correlation1, correlation2);
    }

    public boolean isSecondDetection(CorrelationResult correlation1) {
        checkPointer();
        return jniApi.isSecondDetection(nativePtr, correlation1);
    }

    public boolean isValidBaselineECG(ECGMetrics ecgMetrics) {
        checkPointer();
        return jniApi.isValidBaselineECG(nativePtr, ecgMetrics);
    }

    public boolean isValidECG(ECGMetrics ecgMetrics, int nbInvalidECG) {
        checkPointer();
        return jniApi.isValidECG(nativePtr, ecgMetrics, nbInvalidECG);
    }

}
