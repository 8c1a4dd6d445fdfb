// Stand-in for Google Fit (play-services-fitness, not served): the data points of one time interval
// of a read.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class Bucket {

    private final long startTimeMillis;
    private final long endTimeMillis;
    private final List<DataPoint> dataPoints;

    public Bucket(long startTimeMillis, long endTimeMillis, List<DataPoint> dataPoints) {
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.dataPoints = dataPoints;
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endTimeMillis, TimeUnit.MILLISECONDS);
    }
}
