/*
 * Declares the native entry points used by KardiaGuard and AlertValidator. Every long nativePtr
 * argument must be a handle from createAlertValidator that deleteAlertValidator has not yet freed.
 */
package com.evdabex.kardia_guard;

public class KardiaGuardJNI {

    static {
        // Runs once, on first class initialisation. If the library cannot be found,
        // UnsatisfiedLinkError is thrown and the class cannot be used afterwards.
        System.loadLibrary("kardia_guard-lib");
    }

    public native boolean checkHeartRate(long nativePtr, double hrMean, double dtBLRfHrMean);

    public native long createAlertValidator(Config config);

    public native void deleteAlertValidator(long nativePtr);

    public native CorrelationResult getCrossCorrelation(ECGMetrics m1, ECGMetrics m2);

    public native ECGMetrics getEcgMetrics(String atcFile , boolean isBaseline);

    public native boolean isFirstDetection(long nativePtr, CorrelationResult cr1, CorrelationResult cr2);

    public native boolean isSecondDetection(long nativePtr, CorrelationResult cr1);

    public native boolean isValidBaselineECG(long nativePtr, ECGMetrics m1);

    public native boolean isValidECG(long nativePtr, ECGMetrics m1,int nbInvalidECG);

    public native String version();
}
