package bigquery;

/**
 * Stand-in for the BigQuery service of the monitor library (not available here): the outcome of one
 * upload through BigQueryUtils.
 */
public interface ResultListener {
    void onSuccess();

    void onError(int errorCode);
}
