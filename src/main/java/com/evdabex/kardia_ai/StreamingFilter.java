/*
 * Contract for sample-by-sample filtering with a reported delay and a reset.
 */
package com.evdabex.kardia_ai;

public interface StreamingFilter {

  double filterSample (double sample, HeartRateUpdate heartRate);

  int delay ();

  void reset ();

}
