package com.evdabex.kardia_ai;

/**
 * Written by a streaming filter's native filterSample when it finds a beat: the heart rate and the
 * sample position it was found at.
 */
public class HeartRateUpdate {

  public int heartRate;

  public int anchorPosition;

}
