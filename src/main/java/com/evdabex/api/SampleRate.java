/*
 * Lists the sample rates a recording can name, each given in hertz.
 */
package com.evdabex.api;

public enum SampleRate {
    SAMPLE_RATE_125_HZ,

    SAMPLE_RATE_250_HZ,

    SAMPLE_RATE_300_HZ,

    SAMPLE_RATE_500_HZ,

    SAMPLE_RATE_600_HZ
}
