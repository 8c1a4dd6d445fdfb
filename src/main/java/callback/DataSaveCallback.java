package callback;

/**
 * Receiver of the monitor library's report that measurements of a transfer were kept; the connector registers none.
 */
public interface DataSaveCallback {
}
