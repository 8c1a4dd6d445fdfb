package com.evdabex.api;

/**
 * The filter applied to a recording's trace; RecordingConfiguration defaults to ENHANCED.
 */
public enum FilterType {
    ORIGINAL,
    ENHANCED
}
