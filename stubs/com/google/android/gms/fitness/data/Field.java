// Stand-in for Google Fit (play-services-fitness, not served): a named value of a data point.
package com.google.android.gms.fitness.data;

public class Field {

    public static final Field FIELD_WEIGHT = new Field("weight");
    public static final Field FIELD_BPM = new Field("bpm");

    private final String name;

    Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
