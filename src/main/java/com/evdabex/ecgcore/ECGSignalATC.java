/*
 * An ECG signal stored as short ATC samples. Conversion to millivolts is done in native code on
 * each call, and resample goes through that conversion.
 */
package com.evdabex.ecgcore;

public class ECGSignalATC implements ECGSignal {
    private short[] samplesATC;

    private int sampleRate;

    public ECGSignalATC(short[] signal, int sampleRate) {
        this.samplesATC = signal;
        this.sampleRate = sampleRate;
    }

    @Override
    public short[] getATCSamples() {
        // Returns the stored array itself, so changes by the caller affect this signal.
        return this.samplesATC;
    }

    @Override
    public double[] getMVSamples() {
        return convertSamplesToMV(this.samplesATC);
    }

    @Override
    public int length() {
        return samplesATC.length;
    }

    @Override
    public ECGSignal resample(int newSamplingRate) {
        // Resampling yields an ECGSignalMV, so calling getATCSamples on the result throws.
        return new ECGSignalMV(getMVSamples(), sampleRate).resample(newSamplingRate);
    }

    @Override
    public int sampleRate() {
        return sampleRate;
    }

    private native double[] convertSamplesToMV(short[] signal);
}
