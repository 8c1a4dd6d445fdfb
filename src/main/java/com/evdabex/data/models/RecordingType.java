/*
 * Lists four recording kinds as enum constants.
 */
package com.evdabex.data.models;

public enum RecordingType {
    NORMAL,
    RESTING_HEART_RATE,
    WEIGHT,
    BLOOD_PRESSURE
}
