// Stand-in for Google Fit (play-services-fitness, not served): one timestamped reading from a data
// source.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {

    private final DataSource dataSource;
    private final Map<String, Float> values;
    private final long timestampMillis;

    private DataPoint(DataSource dataSource, Map<String, Float> values, long timestampMillis) {
        this.dataSource = dataSource;
        this.values = values;
        this.timestampMillis = timestampMillis;
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public static class Builder {

        private final DataSource dataSource;
        private final Map<String, Float> values = new HashMap<>();
        private long timestampMillis;

        Builder(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        public Builder setField(Field field, float value) {
            values.put(field.getName(), value);
            return this;
        }

        public Builder setTimestamp(long timestamp, TimeUnit unit) {
            timestampMillis = unit.toMillis(timestamp);
            return this;
        }

        public DataPoint build() {
            return new DataPoint(dataSource, values, timestampMillis);
        }
    }
}
