// Stand-in for Google Fit (play-services-fitness, not served): the health data types.
package com.google.android.gms.fitness.data;

public final class HealthDataTypes {

    public static final DataType TYPE_BLOOD_PRESSURE = new DataType("com.google.blood_pressure");

    private HealthDataTypes() {
    }
}
