/*
 * Maps task type strings to constants and back: getTaskType matches names case-insensitively, and
 * toString returns the matching string.
 */
package com.evdabex.data.models;

import logging.Logger2;

public enum TaskType {
    UNKNOW, BP, EKG, MEDICATION, WEIGHT;

    /**
     * Any value that does not match, including null, yields UNKNOW and logs a message. UNKNOW
     * prints as unsupported type, which also falls through to UNKNOW, so every constant survives a
     * round trip through toString.
     */
    public static TaskType getTaskType(String value) {
        TaskType type;
        if ("blood_pressure".equalsIgnoreCase(value)) {
            type = BP;
        } else if ("EKG".equalsIgnoreCase(value)) {
            type = EKG;
        } else if ("weight".equalsIgnoreCase(value)) {
            type = WEIGHT;
        } else if ("medication".equalsIgnoreCase(value)) {
            type = MEDICATION;
        } else {
            type = UNKNOW;
            Logger2.log("unsupported type");
        }
        return type;
    }

    @Override
    public String toString() {
        if (BP == this) {
            return "blood_pressure";
        } else if (EKG == this) {
            return "EKG";
        } else if (WEIGHT == this) {
            return "weight";
        } else if (MEDICATION == this) {
            return "medication";
        } else {
            return "unsupported type";
        }
    }
}
