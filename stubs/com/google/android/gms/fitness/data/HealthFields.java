// Stand-in for Google Fit (play-services-fitness, not served): the fields of the health data types.
package com.google.android.gms.fitness.data;

public final class HealthFields {

    public static final Field FIELD_BLOOD_PRESSURE_SYSTOLIC = new Field("blood_pressure_systolic");
    public static final Field FIELD_BLOOD_PRESSURE_DIASTOLIC = new Field("blood_pressure_diastolic");

    private HealthFields() {
    }
}
