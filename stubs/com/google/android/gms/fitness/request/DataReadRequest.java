// Stand-in for Google Fit (play-services-fitness, not served): a read of one data type over a time
// range, bucketed by time.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataReadRequest {

    private final DataType dataType;
    private final int limit;
    private final long bucketMillis;
    private final long startTimeMillis;
    private final long endTimeMillis;

    private DataReadRequest(Builder b) {
        dataType = b.dataType;
        limit = b.limit;
        bucketMillis = b.bucketMillis;
        startTimeMillis = b.startTimeMillis;
        endTimeMillis = b.endTimeMillis;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getLimit() {
        return limit;
    }

    public long getBucketMillis() {
        return bucketMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public static class Builder {

        private DataType dataType;
        private int limit;
        private long bucketMillis = TimeUnit.DAYS.toMillis(1);
        private long startTimeMillis;
        private long endTimeMillis;

        public Builder aggregate(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startTimeMillis = unit.toMillis(start);
            endTimeMillis = unit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            if (dataType == null || bucketMillis <= 0 || endTimeMillis < startTimeMillis) {
                throw new IllegalStateException("A read needs a data type, a bucket length and a valid time range");
            }
            return new DataReadRequest(this);
        }
    }
}
