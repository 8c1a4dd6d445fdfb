package com.evdabex.kardia_ai;

import com.evdabex.ecgcore.MainsFrequency;

/**
 * Filters a whole signal at once and returns the filtered copy.
 */
public interface OfflineFilter {

  double[] filter (double[] samples, int sampleRate, MainsFrequency mainsFrequency);

}
