/*
 * Per-sample filter backed by native code. Construction calls init with the sample rate and the
 * mains code, and finalize calls dispose when the collector finalizes the object.
 */
package com.evdabex.kardia_ai;

import com.evdabex.ecgcore.MainsFrequency;

public class StandardStreamingFilter {

  private long nativeHandle = 0;

  public StandardStreamingFilter (int sampleRate, MainsFrequency mainsFrequency) {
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
