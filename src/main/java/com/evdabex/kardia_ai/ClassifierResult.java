package com.evdabex.kardia_ai;

import com.evdabex.ecgcore.BeatSeries;
import com.evdabex.ecgcore.ECGSignal;
import com.evdabex.ecgcore.IntervalSeries;

/**
 * What one classifier run found. Built by native code through the constructor below.
 */
public class ClassifierResult {

  private final Determination determination;
  private final SinusRhythmModifier modifier;
  private final int heartRate;
  private final boolean inverted;
  private final ECGSignal averageBeat;
  private final BeatSeries beats;
  private final IntervalSeries intervals;
  private final String version;
  private final String error;

  public ClassifierResult (Determination determination, SinusRhythmModifier modifier, int heartRate, boolean inverted,
                           ECGSignal averageBeat, BeatSeries beats, IntervalSeries intervals, String version, String error) {
    this.determination = determination;
    this.modifier = modifier;
    this.heartRate = heartRate;
    this.inverted = inverted;
    this.averageBeat = averageBeat;
    this.beats = beats;
    this.intervals = intervals;
    this.version = version;
    this.error = error;
  }

  // Not called from Java; used by native code, which passes the enums as their codes
  private ClassifierResult (int determination, int modifier, int heartRate, boolean inverted,
                            ECGSignal averageBeat, BeatSeries beats, IntervalSeries intervals, String version, String error) {
    this(Determination.fromInt(determination), SinusRhythmModifier.fromInt(modifier), heartRate, inverted,
            averageBeat, beats, intervals, version, error);
  }

  public Determination getDetermination () {
    return determination;
  }

  public SinusRhythmModifier getModifier () {
    return modifier;
  }

  public int getHeartRate () {
    return heartRate;
  }

  public boolean isInverted () {
    return inverted;
  }

  public ECGSignal getAverageBeat () {
    return averageBeat;
  }

  public BeatSeries getBeats () {
    return beats;
  }

  public IntervalSeries getIntervals () {
    return intervals;
  }

  public String getVersion () {
    return version;
  }

  /**
   * Null when the run succeeded.
   */
  public String getError () {
    return error;
  }

  @Override
  public String toString () {
    return "ClassifierResult{determination=" + determination + ", modifier=" + modifier + ", heartRate=" + heartRate
            + ", inverted=" + inverted + ", version='" + version + "', error='" + error + "'}";
  }
}
