/*
 * A sequence of ECG samples in ATC or millivolt form, with its rate and a resampling method.
 */
package com.evdabex.ecgcore;

public interface ECGSignal {
    short[] getATCSamples();

    double[] getMVSamples();

    int length();

    ECGSignal resample(int newSamplingRate);

    int sampleRate();
}
