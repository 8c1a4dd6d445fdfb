// Stand-in for Google Fit (play-services-fitness, not served): where data points come from: an app's
// stream of one data type.
package com.google.android.gms.fitness.data;

import android.content.Context;

public class DataSource {

    public static final int TYPE_RAW = 0;

    private final String appPackageName;
    private final DataType dataType;
    private final String streamName;
    private final int type;

    private DataSource(Builder b) {
        appPackageName = b.appPackageName;
        dataType = b.dataType;
        streamName = b.streamName;
        type = b.type;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static class Builder {

        private String appPackageName;
        private DataType dataType;
        private String streamName = "";
        private int type = TYPE_RAW;

        public Builder setAppPackageName(Context context) {
            appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return new DataSource(this);
        }
    }
}
