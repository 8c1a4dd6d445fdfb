package callback;

/**
 * Receiver of the monitor library's report of a settings update (mode 5); the connector registers none.
 */
public interface UpdateCallback {
}
