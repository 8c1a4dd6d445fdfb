package ble;

import bigquery.BigQueryUtils;
import records.BundleRecord;
import bigquery.ResultListener;
import ble.ieee.BaseValue;
import ble.ieee.DebugLog.LogKind;
import ble.ieee.ValueFlags;

/**
 * A class that implements notSupported(), onRecord(), and accepts()
 * for BigQuery.
 */
public class BigQueryLogger extends BaseValue {

    /**
     * Created per instance and replaced with a new record after the upload in notSupported. onRecord uses it
     * without a null check.
     */
    private BundleRecord bigQuery = null;
    private ResultListener callback = new ResultListener() {

        @Override
        public void onSuccess() {
            LogKind loc = LogKind.START;
            BleLog.logAt(TAG, LogKind.MESSAGE, "onSuccess in bigQueryCallback is Called");
        }

        @Override
        public void onError(int errorCode) {
            LogKind loc = LogKind.START;
            BleLog.logThrowableMessageAt(TAG, LogKind.MESSAGE
                    , "onError in bigQueryCallback is Called with Error:" + errorCode);
        }
    };

    static {
        // Runs once, when the class loads. The codes are boxed as Long because filterValue
        // autoboxes its long argument. Long.equals does not match an Integer, so other boxed types
        // would never be found.
        history.add(Long.valueOf(ValueFlags.CODE_00));
        history.add(Long.valueOf(ValueFlags.CODE_8F));
        history.add(Long.valueOf(ValueFlags.CODE_101));
        history.add(Long.valueOf(ValueFlags.CODE_05));
        history.add(Long.valueOf(ValueFlags.CODE_0F));
        history.add(Long.valueOf(ValueFlags.CODE_0D));
        history.add(Long.valueOf(ValueFlags.CODE_07));
        history.add(Long.valueOf(ValueFlags.CODE_02));
        history.add(Long.valueOf(ValueFlags.CODE_06));
        history.add(Long.valueOf(ValueFlags.CODE_03));
    }

    public BigQueryLogger(long value, int opts) {
        super(value, opts);
        bigQuery = new BundleRecord();
    }

    @Override
    protected long filterValue(long value) {

        // Values with bit 36 set that are not in the accepted set are replaced.
        if ((value & 0x1000000000L) == 0x1000000000L) {
            // Only values with that bit set are checked; all other values pass through unchanged.
            // For example, 0x1000000001 not in history becomes 0x10FFFFFFFF, which still has the
            // bit set.
            if (!history.contains(value)) {
                value = 0x10FFFFFFFFL;
            }
        }

        LogKind loc = LogKind.START;
        StringBuilder message = new StringBuilder();
        message.append("[").append(Long.toHexString(value)).append("]");
        return value;
    }

    @Override
    public void notSupported(String peripheralName, String uuidStr, String address, String callingMethodName, String description) {

        LogKind loc = LogKind.START;

        // The context is cleared and the record replaced after the upload. A second call does
        // nothing unless a context is set again.
        if (context != null) {
            BigQueryUtils.upload(context, peripheralName, uuidStr, address, bigQuery, callback, callingMethodName, description);
            bigQuery = new BundleRecord();
            setContext(null);
        }
    }

    @Override
    public void onRecord(BundleRecord record, String ident) {

        LogKind loc = LogKind.START;
        bigQuery.putRecord(record, ident);
    }

    @Override
    public boolean accepts(String address, String ident, String peripheralName,
                           int rssi) {

        LogKind loc = LogKind.START;

        boolean rc = false;
        // Returns true only when a context is present and reject has been called with it.
        if (context != null) {
            BigQueryUtils.reject(context, address, ident, peripheralName, rssi);
            rc = true;
        }
        return rc;
    }
}
