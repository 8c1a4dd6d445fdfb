package com.evdabex.kardia_ai;

import com.evdabex.ecgcore.MainsFrequency;

public class StandardOfflineFilter implements OfflineFilter {

  @Override
  public double[] filter (double[] samples, int sampleRate, MainsFrequency mainsFrequency) {
    // The native side takes the mains setting as its int code, not the enum.
    return filterImpl(samples, sampleRate, mainsFrequency.code);
  }

  public native double[] filterImpl (double[] samples, int sampleRate, int code);

}
