/*
 * Holds integer resource identifiers as mutable static fields.
 */
package com.evdabex.aliveecg;

/**
 * Resource id constants.
 */
public final class IntegerResources {
  public static int integerResourceId = 2131427409;
  public static int defaultTitleTextSize = R.integer.defaultTitleTextSize;
}
