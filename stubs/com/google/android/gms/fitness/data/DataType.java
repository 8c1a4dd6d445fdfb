// Stand-in for Google Fit (play-services-fitness, not served): a kind of fitness data.
package com.google.android.gms.fitness.data;

public final class DataType {

    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight");
    public static final DataType AGGREGATE_WEIGHT_SUMMARY = new DataType("com.google.weight.summary");
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm");

    private final String name;

    DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
