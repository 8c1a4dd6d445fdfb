/*
 * An ECG signal stored as double millivolt samples. Native resampling produces a new ECGSignalMV,
 * and the object cannot be turned back into ATC shorts.
 */
package com.evdabex.ecgcore;

public class ECGSignalMV implements ECGSignal {
    private double[] samplesMV;
    private int sampleRate;

    public ECGSignalMV(double[] signal, int sampleRate) {
        this.samplesMV = signal;
        this.sampleRate = sampleRate;
    }

    @Override
    public short[] getATCSamples() {
        // Always throws, so callers must know the concrete type before asking for ATC samples.
        throw new IllegalArgumentException("Implicit conversion from double-precision to short int not allowed in ECGSignalMV getATCSamples.");
    }

    @Override
    public double[] getMVSamples() {
        return this.samplesMV;
    }

    @Override
    public int length() {
        return samplesMV.length;
    }

    @Override
    public ECGSignal resample(int newSamplingRate) {
        // The current rate is passed as the source rate, e.g. 300 to 500 Hz.
        double[] resampledSignal = resampleSignal(samplesMV, sampleRate, newSamplingRate);
        // Tags the result with the new rate, so a second resample starts from it.
        return new ECGSignalMV(resampledSignal, newSamplingRate);
    }

    @Override
    public int sampleRate() {
        return sampleRate;
    }

    private native double[] resampleSignal(double[] signalInMV, int originalSamplingRate, int newSamplingRate);
}
