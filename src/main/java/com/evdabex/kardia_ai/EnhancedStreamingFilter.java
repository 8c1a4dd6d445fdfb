/*
 * Wraps a native streaming filter. The constructor passes the sample rate and the mains
 * frequency's integer code to native init, and finalize calls native dispose.
 */
package com.evdabex.kardia_ai;

import com.evdabex.ecgcore.MainsFrequency;

public class EnhancedStreamingFilter {

  private long nativeHandle = 0;

  public EnhancedStreamingFilter (int sampleRate, MainsFrequency mainsFrequency) {
    init(sampleRate, mainsFrequency.code);
  }

  @Override protected void finalize () {
    dispose();
  }

  private native void init (int sampleRate, int mains);

  private native void dispose ();

  public native int delay ();

  public native double filterSample (double sample, HeartRateUpdate anchorPosition);

  public native void reset ();

}
