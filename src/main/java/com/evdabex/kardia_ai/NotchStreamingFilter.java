/*
 * Per-sample filter backed by native code. The constructor forwards the sample rate and mains code
 * to init, and finalize calls dispose once the collector finalizes the object.
 */
package com.evdabex.kardia_ai;

import com.evdabex.ecgcore.MainsFrequency;

public class NotchStreamingFilter {

  private long nativeHandle = 0;

  public NotchStreamingFilter (int sampleRate, MainsFrequency mainsFrequency) {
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
