/*
 * Native test hooks. Each takes input and output file paths and returns a String from native code,
 * and the filter tests also take a sample rate and the mains frequency as a raw int.
 */
package com.evdabex.kardia_ai;

public class Tester {

  public native String testFile(String inputFile, String outputFile);

  public native String testFileV1(String inputFile, String outputFile);

  /**
   * Callers pass the mains value directly as an int, not through MainsFrequency.code as the filter
   * classes do.
   */
  public native String testStandardStreamingFilter(String inputFile, String outputFile, int sampleRate, int mainsFrequency);

  public native String testStandardOfflineFilter(String inputFile, String outputFile, int sampleRate, int mainsFrequency);

  public native String testNotchStreamingFilter(String inputFile, String outputFile, int sampleRate, int mainsFrequency);

  public native String testNotchOfflineFilter(String inputFile, String outputFile, int sampleRate, int mainsFrequency);

  public native String testEnhancedStreamingFilter(String inputFile, String outputFile, int sampleRate, int mainsFrequency);

  public native String testEnhancedOfflineFilter(String inputFile, String outputFile, int sampleRate, int mainsFrequency);

}
