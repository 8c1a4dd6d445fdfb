/*
 * Converts lists of raw short samples into time and amplitude point pairs, and checks whether a
 * list holds any nonzero sample.
 */
package com.evdabex.ecg.record;

import java.util.List;

public class WaveformUtils {
    public static float[][] toPointArray(List<Short> samples) {
        float[][] array = new float[samples.size()][2];

        for (int i = 0; i < samples.size(); i++) {
            // Row i holds time from the index, then scaled amplitude; e.g. index 150 with raw 1000
            // gives {500.0, 0.5}.
            array[i] = new float[]{sampleToMillis(i), rawToMillivolts(samples.get(i))};
        }

        return array;
    }

    public static float sampleToMillis(float sampleCount) {
        return (sampleCount / 300.0f) * 1000.0f;
    }

    public static float rawToMillivolts(int value) {
        return value / 2000.0f;
    }

    public static boolean hasNonZeroSample(List<Short> samples) {
        for (short s : samples) {
            if (s != 0)
                return true;
        }

        return false;
    }
}
