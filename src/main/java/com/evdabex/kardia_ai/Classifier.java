package com.evdabex.kardia_ai;

import com.evdabex.ecgcore.ECGSignal;
import com.evdabex.ecgcore.MainsFrequency;

/**
 * Runs the Kardia AI determination on a recording file or a signal. The work is done by the native
 * library, as for the filters of this package.
 */
public class Classifier {

  /**
   * Set and used only by native code; 0 until init runs, and finalize releases it through dispose.
   */
  private long nativeHandle = 0;

  public Classifier () {
    this(false, false);
  }

  public Classifier (boolean algSuite, boolean noiseDetector) {
    init(algSuite, noiseDetector);
  }

  @Override protected void finalize () {
    dispose();
  }

  public ClassifierResult determinationFromSignal (ECGSignal signal, MainsFrequency mainsFrequency) {
    // The native side takes the mains setting as its int code, like the filters.
    return determinationFromSamples(signal.getMVSamples(), signal.sampleRate(), mainsFrequency.code);
  }

  private native void init (boolean algSuite, boolean noiseDetector);

  private native void dispose ();

  public native ClassifierResult determinationFromFile (String path);

  private native ClassifierResult determinationFromSamples (double[] samples, int sampleRate, int mains);

}
