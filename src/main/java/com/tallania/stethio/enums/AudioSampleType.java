/*
 * Four audio sample kinds; the ordinals follow the declared order, with NONE at 0.
 */
package com.tallania.stethio.enums;

public enum AudioSampleType {
    NONE,
    RAW_AUDIO,
    PROCESSED_AUDIO,
    AUTO_GAIN
}
