package bigquery;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import records.BundleRecord;

/**
 * Stand-in for the BigQuery service that the monitor library sends its connection reports to (not
 * available here). Each table is a file of JSON lines, files/bigquery/DATASET.TABLE.jsonl, kept on
 * the phone: reject prepares the table and upload appends one row to it. The key arguments of
 * upload are meant for the remote service and are not used.
 */
public final class BigQueryUtils {
    static final int NOT_FOUND = 404;
    static final int WRITE_FAILED = 500;

    private BigQueryUtils() {
    }

    static File tableFile(Context context, String datasetId, String tableId) {
        return new File(new File(context.getFilesDir(), "bigquery"), datasetId + "." + tableId + ".jsonl");
    }

    public static void reject(Context context, String projectId, String datasetId, String tableId, int option) {
        File table = tableFile(context, datasetId, tableId);
        try {
            table.getParentFile().mkdirs();
            table.createNewFile();
        } catch (IOException e) {
            Log.w("BigQueryUtils", "cannot prepare " + table, e);
        }
    }

    public static void upload(Context context, String projectId, String datasetId, String tableId, BundleRecord record,
                              ResultListener listener, String key, String secret) {
        File table = tableFile(context, datasetId, tableId);
        if (!table.exists()) {
            listener.onError(NOT_FOUND);
            return;
        }
        synchronized (BigQueryUtils.class) {
            try (FileWriter writer = new FileWriter(table, true)) {
                writer.write(String.valueOf(record));
                writer.write('\n');
            } catch (IOException e) {
                listener.onError(WRITE_FAILED);
                return;
            }
        }
        listener.onSuccess();
    }
}
