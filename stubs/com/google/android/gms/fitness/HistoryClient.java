// Stand-in for Google Fit (play-services-fitness, not served): reads and writes the fitness history,
// kept in this process.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class HistoryClient {

    private final List<DataPoint> points = new ArrayList<>();

    HistoryClient() {
    }

    public synchronized Task<Void> insertData(DataSet dataSet) {
        points.addAll(dataSet.getDataPoints());
        return Tasks.forResult(null);
    }

    /**
     * Splits the request's time range into buckets of its bucket length, each holding the points of
     * the requested type that fall in it; only the last "limit" buckets with data are returned.
     */
    public synchronized Task<DataReadResponse> readData(DataReadRequest request) {
        List<Bucket> buckets = new ArrayList<>();
        for (long start = request.getStartTimeMillis(); start < request.getEndTimeMillis(); start += request.getBucketMillis()) {
            long end = Math.min(start + request.getBucketMillis(), request.getEndTimeMillis());
            List<DataPoint> inBucket = new ArrayList<>();
            for (DataPoint p : points) {
                if (p.getDataType() == request.getDataType() && p.getTimestampMillis() >= start && p.getTimestampMillis() < end) {
                    inBucket.add(p);
                }
            }
            if (!inBucket.isEmpty()) {
                buckets.add(new Bucket(start, end, inBucket));
            }
        }
        if (request.getLimit() > 0 && buckets.size() > request.getLimit()) {
            buckets = new ArrayList<>(buckets.subList(buckets.size() - request.getLimit(), buckets.size()));
        }
        return Tasks.forResult(new DataReadResponse(buckets));
    }
}
